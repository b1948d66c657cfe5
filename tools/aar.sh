#!/usr/bin/env bash
# Unpacks each AAR that Maven copied to target/aar (and target/test-aar), puts its classes.jar
# on the class path (target/classes, target/test-aar/classes) and runs aapt to make R for the
# app and for every AAR package.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}
mkdir -p $T/classes $T/test-aar/classes $T/generated-sources/r
res=() pkgs="com.garsato.activity:qsbk.app.live"
for aar in $T/aar/*.aar; do
  d=$T/aar/$(basename "$aar" .aar)
  if [ ! -d "$d" ]; then mkdir -p "$d" && unzip -qo "$aar" -d "$d"; fi
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    pkgs="$pkgs:$pkg"
  fi
done
for aar in $T/test-aar/*.aar; do
  d=$T/test-aar/$(basename "$aar" .aar)
  mkdir -p "$d" && unzip -qo "$aar" -d "$d"
  unzip -qo "$d/classes.jar" -d $T/test-aar/classes
done
mkdir -p src/main/assets
aapt package -f -m --auto-add-overlay --custom-package com.garsato -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --extra-packages "$pkgs" -I /usr/share/android-framework-res/framework-res.apk -A src/main/assets \
  -J $T/generated-sources/r -F $T/garsato.apk
# where Robolectric finds the app
mkdir -p $T/test-aar/classes/com/android/tools
cat > $T/test-aar/classes/com/android/tools/test_config.properties <<CFG
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(cd $T && pwd)/garsato.apk
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.garsato
CFG
