#!/usr/bin/env bash
# Unpacks the aars that Maven copied to target/aars (their classes.jar into target/classes, their
# res/ into one merge) and runs Debian's aapt over the app's and the libraries' resources: it
# writes the R classes to target/generated-sources/r and the resource table to
# target/resources.ap_, which Robolectric reads (src/test/resources/com/android/tools).
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
work=$target/aar-unpacked
rm -rf "$work" "$target/generated-sources/r"
mkdir -p "$work" "$target/classes" "$target/generated-sources/r"

res_args=()
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    mkdir -p "$work/$name"
    unzip -q -o "$aar" -d "$work/$name"
    for jar in "$work/$name"/classes.jar "$work/$name"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qq -o "$jar" -x 'META-INF/*' -d "$target/classes"
    done
    # work-runtime and lifecycle-service are on the path only for the classes one file names
    case $name in work-runtime-*|lifecycle-service-*) continue ;; esac
    [ -d "$work/$name/res" ] && res_args+=(-S "$work/$name/res")
done

# what aapt v1 can't read: <id name=".."/>, a format on an android: attr inside a styleable
find "$work" -path '*/res/*' -name '*.xml' -print0 | xargs -0 sed -i -E \
    -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g'

# ids used as @id/x before any @+id/x declares them: declare them all in advance
ids=$work/ids/res/values
mkdir -p "$ids"
{
    echo '<?xml version="1.0" encoding="utf-8"?><resources>'
    grep -rhoE '@\+?id/[A-Za-z0-9_]+' "$work"/*/res/layout* "$base/src/main/res" 2>/dev/null \
        | sed -E 's#@\+?id/##' | sort -u | sed 's#.*#<item type="id" name="&"/>#'
    echo '</resources>'
} > "$ids/aapt_ids.xml"

aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_args[@]}" -S "$work/ids/res" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages com.ixveto.vpn2share:com.google.android.material:androidx.appcompat:androidx.appcompat.resources:androidx.fragment:androidx.core:androidx.constraintlayout.widget:androidx.coordinatorlayout:androidx.lifecycle.runtime:androidx.lifecycle.viewmodel:androidx.savedstate:androidx.transition:androidx.viewpager2 \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
