#!/bin/sh
# Packs src/main/res with the resources of every unpacked AAR in $1 into $2/resources.ap_,
# and writes the R classes of those libraries to $2/generated-sources/r.
set -e
aars=$1; out=$2
pkgs=$(grep -ho 'package="[^"]*"' "$aars"/*/AndroidManifest.xml | cut -d'"' -f2 | sort -u | paste -sd:)
assets=; [ -d src/main/assets ] && assets="-A src/main/assets"
libres=$(for d in "$aars"/*/res; do printf ' -S %s' "$d"; done)
mkdir -p "$out/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $assets $libres \
  -I /usr/share/android-framework-res/framework-res.apk -F "$out/resources.ap_" \
  -J "$out/generated-sources/r" --extra-packages "$pkgs"
rm "$out/generated-sources/r/com/midevio/sdk/R.java"
