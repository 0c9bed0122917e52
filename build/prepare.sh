#!/usr/bin/env bash
# Android part of the Maven build (see pom.xml): unpacks the .aar dependencies that Maven copied to
# target/aar, makes every R class and the binary resource table with one aapt run, and writes the
# config through which Robolectric finds the manifest and resources.
set -euo pipefail
cd "$(dirname "$0")/.."
top=$(pwd)
t=$top/target
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/res" "$t/aar-x"

res_args=()
packages=com.km.drawonphotolib:com.km.textartlib
for aar in "$t"/aar/*; do
    name=$(basename "$aar")
    case "$name" in
        androidx.test*) dest=$t/test-classes ;;
        *) dest=$t/classes ;;
    esac
    if [[ $name == *.jar ]]; then
        (cd "$dest" && unzip -qo "$aar")
        continue
    fi
    x=$t/aar-x/${name%.aar}
    if [[ ! -d $x ]]; then
        mkdir -p "$x" && (cd "$x" && unzip -qo "$aar")
    fi
    [[ -f $x/classes.jar ]] && (cd "$dest" && unzip -qo "$x/classes.jar")
    if [[ $dest == "$t/classes" && -s $x/R.txt && -d $x/res ]]; then
        res_args+=(-S "$x/res")
        packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)
    fi
done

mkdir -p src/main/assets
aapt package -f -m --auto-add-overlay -J "$t/generated-sources/r" -M src/main/AndroidManifest.xml \
    -S src/main/res "${res_args[@]}" --extra-packages "$packages" \
    -I /usr/share/android-framework-res/framework-res.apk -A src/main/assets -F "$t/res/resources.ap_"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_resources=$top/src/main/res
android_merged_assets=$top/src/main/assets
android_resource_apk=$t/res/resources.ap_
android_custom_package=com.km.funphotoeffects
EOF
