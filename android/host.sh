#!/usr/bin/env bash
# The host's parts, which an app and a device give the library, made for the tests and the example:
# - libyoga.so for this JVM (react-android ships it for devices only), built from the Yoga and JNI
#   sources in React Native's npm package; skipped when already built.
# - the app's resource apk, whose assets hold a font (a copy of Debian's DejaVuSans), read by Robolectric
#   through com/android/tools/test_config.properties.
set -euo pipefail
target=$1
jdk=$2
manifest=$(dirname "$0")/src/main/AndroidManifest.xml
if [ ! -f "$target/yoga/libyoga.so" ]; then
    mkdir -p "$target/yoga"
    cd "$target/yoga"
    npm pack --silent react-native@0.76.5 > /dev/null
    jni=package/ReactAndroid/src/main/jni/first-party/yogajni/jni
    tar -xzf react-native-0.76.5.tgz package/ReactCommon/yoga/yoga "$jni"
    g++ -std=c++20 -shared -fPIC -O1 -include cstdint -w -I package/ReactCommon/yoga \
        -I "$jdk/include" -I "$jdk/include/linux" \
        $(find package/ReactCommon/yoga/yoga "$jni" -name '*.cpp') -o libyoga.so
    cd - > /dev/null
fi
mkdir -p "$target/app/assets/fonts"
cp /usr/share/fonts/truetype/dejavu/DejaVuSans.ttf "$target/app/assets/fonts/DejaVuSans.ttf"
aapt package -f -M "$manifest" -A "$target/app/assets" \
    -I /usr/share/android-framework-res/framework-res.apk -F "$target/app/resources.apk"
