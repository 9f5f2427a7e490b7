#!/bin/sh
# Unpacks the served .aar libraries (target/aar, target/aar-test), puts their classes into target/classes
# and makes R and target/resources.ap_ with aapt from the app's res and the libraries' res.
set -e
for aar in target/aar/*.aar target/aar-test/*.aar; do
    dir="${aar%.aar}"
    mkdir -p "$dir"
    (cd "$dir" && jar xf "../$(basename "$aar")")
done
mkdir -p target/classes
for jar in target/aar/*/classes.jar; do
    (cd target/classes && jar xf "../../$jar")
done
rm -rf target/classes/META-INF
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay \
    --extra-packages android.support.v7.appcompat:com.afollestad.materialdialogs:me.zhanghai.android.materialprogressbar:android.support.v7.recyclerview \
    -J target/generated-sources/r \
    -M src/main/AndroidManifest.xml \
    -S src/main/res \
    -S target/aar/appcompat-v7/res \
    -S target/aar/core/res \
    -S target/aar/library/res \
    -S target/aar/recyclerview-v7/res \
    -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -F target/resources.ap_
