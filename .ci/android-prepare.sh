#!/bin/sh
# Build step run by Maven at generate-sources: puts the classes of each AAR dependency on the
# class path and makes R (com.iflytek.essentialring.R and the libraries' own R) with Debian's aapt.
set -e
T="$1"
cd "$(dirname "$0")/.."
mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/aar-x"
RES="-S src/main/res"
PKGS=""
for a in "$T"/aar/*.aar; do
  n=$(basename "$a" .aar)
  d="$T/aar-x/$n"
  if [ ! -d "$d" ]; then
    mkdir -p "$d"
    (cd "$d" && unzip -qo "$a")
  fi
  out="$T/classes"
  case "$n" in monitor-*|espresso-idling-resource-*) out="$T/test-classes" ;; esac
  if [ -f "$d/classes.jar" ]; then (cd "$out" && unzip -qo "$d/classes.jar"); fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    RES="$RES -S $d/res"
    PKGS="${PKGS:+$PKGS:}$pkg"
  fi
done
aapt package -f -m -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml $RES \
  -I /usr/share/android-framework-res/framework-res.apk -F "$T/resources.ap_" --auto-add-overlay \
  ${PKGS:+--extra-packages $PKGS}
