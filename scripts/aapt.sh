#!/bin/sh
# Maven's generate-sources step for the Android parts: unpacks the AAR libraries that
# maven-dependency-plugin copied (their classes go onto the class path, their resources to aapt),
# then runs aapt to write the R classes and the binary resources (target/resources.ap_) that
# Robolectric loads.
set -e
target="$1"
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/aar-test-classes" "$target/generated-sources/r"

unpack() { # unpack AAR-DIR CLASSES-DIR: prints "-S res" arguments and collects packages
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    dir="$target/aars/unpacked/$(basename "$aar" .aar)"
    rm -rf "$dir"; mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$j" ] && (cd "$2" && jar xf "$j")
    done
    rm -rf "$2/META-INF"
    if [ -d "$dir/res" ] && [ -n "$(ls "$dir/res")" ]; then
      echo "$dir" >> "$target/aars/with-res"
    fi
  done
}

rm -f "$target/aars/with-res"
unpack "$target/aars/main" "$target/classes"
unpack "$target/aars/test" "$target/aar-test-classes"

res_args="-S $base/src/main/res"
packages=com.lanbetec
if [ -f "$target/aars/with-res" ]; then
  while read -r dir; do
    res_args="$res_args -S $dir/res"
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    packages="$packages:$pkg"
  done < "$target/aars/with-res"
fi

aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -I "$framework" \
  -J "$target/generated-sources/r" \
  -F "$target/resources.ap_" \
  --extra-packages "$packages" \
  $res_args
