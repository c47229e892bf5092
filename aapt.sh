#!/bin/sh
# Explodes each AAR in target/aar (classes.jar into target/classes); aapt makes R.java for the app and
# every AAR package and target/resources.ap_, which Robolectric reads.
set -e
base=$(pwd); pkgs=; res=
mkdir -p target/classes target/generated-sources/r
for aar in target/aar/*.aar; do
  d=${aar%.aar}; mkdir -p "$d"; (cd "$d" && jar xf "$base/$aar")
  if [ -f "$d/classes.jar" ]; then (cd target/classes && jar xf "$base/$d/classes.jar"); fi
  if [ -d "$d/res" ]; then res="$res -S $d/res"; fi
  # aapt2's <id name="x"/> shorthand (lifecycle, savedstate, ...) is unknown to aapt 1
  grep -rl '<id ' "$d/res" 2>/dev/null | xargs -r sed -i 's/<id name=/<item type="id" name=/'
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
done
exec aapt package -f -m --auto-add-overlay --extra-packages "$pkgs" \
  -M src/main/AndroidManifest.xml -S src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J target/generated-sources/r -F target/resources.ap_
