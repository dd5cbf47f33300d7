#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the AARs that maven-dependency-plugin
# copied, puts their classes on the class path, and runs Debian's aapt once over the app's res and
# every library's res. aapt writes melnetix.android.miniapps.R and the libraries' R classes, and the
# resource apk that Robolectric reads through com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
framework=/usr/share/android-framework-res/framework-res.apk

unpack() { # aar, directory its classes go to
    local dir="${1%.aar}"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir" "$2"
        unzip -q -o "$1" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$2" -x 'META-INF/*' || true
        done
    fi
}

res_args=() packages=()
for aar in "$target"/aar/*.aar; do
    unpack "$aar" "$target/classes"
    dir="${aar%.aar}"
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
    fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
for aar in "$target"/aar-test/*.aar; do   # the AARs that only the tests use
    [ -e "$target/aar/${aar##*/}" ] || unpack "$aar" "$target/aar-test-classes"
done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -v '^$' | paste -sd: -)
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I "$framework" --extra-packages "$extra" -J "$target/generated-sources/r" -F "$target/resources.ap_"

config="$target/aar-test-classes/com/android/tools"
mkdir -p "$config"
cat > "$config/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$target/resources.ap_
android_custom_package=melnetix.android.miniapps
EOF
