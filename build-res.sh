#!/usr/bin/env bash
# Runs at Maven's initialize phase: unpacks the support-library AARs that
# maven-dependency-plugin copied to target/aars, puts their classes on the class
# path (target/classes) and generates R with Debian's aapt from src/main/res, the
# AARs' res/ folders and the Rong IM stand-in's ids (stubs/io/rong/res).
set -euo pipefail
T=target
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r"
extra="com.norvitix:com.almetor.arcmenulibrary:io.rong.imkit"
res_args=(-S stubs/io/rong/res)
for a in "$T"/aars/*.aar; do
  n=$(basename "$a" .aar)
  d="$T/aar/$n"
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && (cd "$d" && jar xf "../../../$a")
    [ -f "$d/classes.jar" ] && (cd "$T/classes" && jar xf "../../$d/classes.jar")
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && extra="$extra:$pkg"
  fi
done
rm -rf "$T/classes/META-INF"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" \
  -F "$T/resources.ap_" --extra-packages "$extra"
