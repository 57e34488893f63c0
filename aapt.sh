#!/bin/sh
# Runs in generate-sources (see pom.xml), after maven-dependency-plugin copied every AAR to target/aar/.
# 1. unpacks each AAR; its classes.jar (and libs/*.jar) go into target/classes, so javac and surefire see them
# 2. compiles src/main/res + every AAR's res/ with aapt v1 against Debian's API 29 framework-res.apk
#    -> target/app.ap_ (resources apk for Robolectric) and R.java for the app + each AAR package.
set -eu
T=$PWD/target
rm -rf "$T/aar/x" "$T/generated-sources/r"
mkdir -p "$T/classes" "$T/generated-sources/r"
S=""; P=""
for aar in "$T"/aar/*.aar; do
  d="$T/aar/x/$(basename "$aar" .aar)"
  mkdir -p "$d"; unzip -qo "$aar" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$T/classes"; fi
  done
  if [ -d "$d/res" ]; then
    # aapt2-only shorthand <id name="x"/> -> aapt v1 syntax <item type="id" name="x"/>
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    S="$S -S $d/res"
  fi
  # an R class is only needed for AARs that see resources (non-empty R.txt)
  if [ -s "$d/R.txt" ]; then P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)"; fi
done
exec aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res $S \
  -A src/main/assets \
  --extra-packages "${P#:}" \
  -J "$T/generated-sources/r" \
  -F "$T/app.ap_"
