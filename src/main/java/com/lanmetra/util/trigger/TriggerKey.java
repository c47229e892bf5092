/*
 * Toolbar spots a trigger may target; TriggerManager matches a trigger's "key" string against
 * these names exactly.
 */
package com.lanmetra.util.trigger;

public enum TriggerKey {
    SEARCH, KEBABMENU, KEBABMENU_FAVORITES
}
