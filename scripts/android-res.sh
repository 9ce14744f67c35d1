#!/bin/bash
# Unpacks the AARs that maven-dependency-plugin copied into target/aars: their classes.jar goes into
# target/classes, their res/ to aapt, which makes R (for the app, each AAR package and the stand-ins)
# and the resource APK that Robolectric reads.
set -e
T=target
mkdir -p "$T/classes" "$T/generated-sources/r"
res=()
pkgs=(com.gc.materialdesign)
for a in "$T"/aars/*.aar; do
  d="$T/aar/$(basename "$a" .aar)"
  rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$T/classes"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/welrenex.ap_" --extra-packages "$extra"
