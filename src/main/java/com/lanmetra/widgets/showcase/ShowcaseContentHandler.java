package com.lanmetra.widgets.showcase;

/** Content shown on a cast showcase; none is shown here, as no cast device exists. */
public class ShowcaseContentHandler {
}
