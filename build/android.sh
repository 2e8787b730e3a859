#!/usr/bin/env bash
# Android build steps Maven has no plugin for: unpack each AAR's classes.jar onto the class path,
# and let aapt write the app's R and its resource table (resources.ap_) for Robolectric.
# Usage: build/android.sh <target dir> <framework-res.apk>
set -euo pipefail
target=$1 framework=$2
root=$(cd "$(dirname "$0")/.." && pwd)
unpack() { # <aar dir> <class dir>
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    [ "$1" = "$target/aars/main" ] || [ ! -e "$target/aars/main/${aar##*/}" ] || continue
    unzip -qo "$aar" classes.jar -d "$target/aar-tmp" && unzip -qo "$target/aar-tmp/classes.jar" -d "$2" -x 'META-INF/*' || [ $? = 11 ]
    rm -rf "$target/aar-tmp"
  done
}
unpack "$target/aars/main" "$target/classes"
unpack "$target/aars/test" "$target/test-classes"
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" -M "$root/src/main/AndroidManifest.xml" \
  -S "$root/src/main/res" -I "$framework" -F "$target/resources.ap_"
