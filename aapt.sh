#!/bin/sh
# Unpacks the AARs that Maven copied to target/aar: their classes go into target/classes (on both
# class paths); the res of the AndroidX and Material ones go to aapt after the app's own, which
# writes R.java for the app and those libraries and the resource table that Robolectric loads.
set -e
cd target
rm -rf aar-x && mkdir -p aar-x classes generated-sources/r
res="-S ../src/main/res" pkgs=""
for f in aar/*.aar; do
  d=aar-x/$(basename "$f" .aar)
  unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then (cd classes && unzip -qo "../$j"); fi
  done
  case $f in aar/androidx.*|aar/com.google.android.material.*) ;; *) continue ;; esac
  if [ -d "$d/res" ]; then res="$res -S $d/res"; fi
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml $res -A ../src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${pkgs#:}" \
  -J generated-sources/r -F resources.ap_
