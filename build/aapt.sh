#!/bin/sh
# Unpacks the AARs that Maven copied, puts their classes on the classpaths and runs aapt once:
# R for the app and every library package, and the resource apk that Robolectric reads.
set -e
T=target
mkdir -p $T/classes $T/test-classes $T/generated-sources/r
RES="-S src/main/res"
ASSETS=""
if [ -d src/main/assets ]; then ASSETS="-A src/main/assets"; fi
PKGS=""
for dir in aar aar-test; do
  if [ "$dir" = aar ]; then OUT=$T/classes; else OUT=$T/test-classes; fi
  for a in $T/$dir/*.aar; do
    if [ ! -f "$a" ]; then continue; fi
    x="${a%.aar}"
    if [ ! -d "$x" ]; then
      mkdir -p "$x" && unzip -qo "$a" -d "$x"
      if [ -f "$x/classes.jar" ]; then unzip -qo "$x/classes.jar" -d $OUT -x 'META-INF/*'; fi
      for j in "$x"/libs/*.jar; do
        if [ -f "$j" ]; then unzip -qo "$j" -d $OUT -x 'META-INF/*'; fi
      done
    fi
    if [ "$dir" = aar ]; then
      if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then RES="$RES -S $x/res"; fi
      if [ -d "$x/assets" ]; then ASSETS="$ASSETS -A $x/assets"; fi
      p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)
      if [ -n "$p" ]; then PKGS="$PKGS:$p"; fi
    fi
  done
done
# The fonts the code names, as copies of the machine's DejaVu fonts (build/fonts.txt: asset, font).
mkdir -p $T/assets/fonts
while read -r name file; do cp "/usr/share/fonts/truetype/dejavu/$file" "$T/assets/fonts/$name"; done < build/fonts.txt
ASSETS="$ASSETS -A $T/assets"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $RES $ASSETS \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${PKGS#:}" \
  -J $T/generated-sources/r -F $T/resources.ap_
