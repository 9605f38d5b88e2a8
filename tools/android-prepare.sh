#!/usr/bin/env bash
# Makes the Android parts that Maven can't: puts each unpacked AAR's classes on the class path,
# runs Debian's aapt over the app's and the AARs' resources (R.java and the resource package that
# Robolectric reads), and builds the native-library stand-in (stubs/native-lib).
# Called by the pom in generate-sources: android-prepare.sh <target dir> <java.home>
set -euo pipefail
target=$1
jdk=$2
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk

# 1. Each AAR (copied by the pom) unpacked once; its classes and libs/*.jar onto the class path.
mkdir -p "$target/classes" "$target/aar" "$target/aar-classes-only"
unpack() {  # unpack <aar file> <folder>
    [ -e "$2/.unpacked" ] && return
    unzip -qqo "$1" -d "$2"
    for jar in "$2"/classes.jar "$2"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qqo "$jar" -x 'META-INF/*' -d "$target/classes"; fi
    done
    touch "$2/.unpacked"
}
for file in "$target"/aar-files/*.aar; do unpack "$file" "$target/aar/$(basename "$file" .aar)"; done
for file in "$target"/aar-files/classes-only/*.aar; do unpack "$file" "$target/aar-classes-only/$(basename "$file" .aar)"; done

# 2. Resources. lifecycle-runtime declares ids as <id name="x"/>, which aapt 1 can't read.
res_args=(-S "$base/src/main/res")
packages=()
for aar in "$target"/aar/*; do
    [ -f "$aar/AndroidManifest.xml" ] || continue
    if [ -d "$aar/res" ]; then
        find "$aar/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
        res_args+=(-S "$aar/res")
    fi
    packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
done
# The support-library classes that materialedittext extends read their R from this package.
packages+=(android.support.v7.appcompat android.support.compat)
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors --min-sdk-version 21 --target-sdk-version 34 \
    -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" -I "$framework" \
    -J "$target/generated-sources/r" --extra-packages "$extra" -F "$target/resources.ap_"

# 3. Where Robolectric finds the manifest and the resources.
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=in.EvriVio.FreightIndia
PROPS

# 4. The native-library stand-in.
mkdir -p "$target/native"
gcc -shared -fPIC -O1 -I"$jdk/include" -I"$jdk/include/linux" \
    "$base/stubs/native-lib/native-lib.c" -o "$target/native/libnative-lib.so"
