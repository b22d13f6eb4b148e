#!/usr/bin/env bash
# 解开 target/aars 下的 AAR: classes.jar 放进 target/classes (androidx.test 的放进 target/test-classes),
# 再用 aapt 从 src/main/res 和各 AAR 的 res 生成 R 与 target/resources.ap_, 供 Robolectric 读取
set -e
cd "$(dirname "$0")"
t=target
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r $t/aar
res=(); pkgs=()
for a in $t/aars/*.aar; do
  n=$(basename "$a" .aar); d=$t/aar/$n
  if [ ! -d "$d" ]; then
    mkdir -p "$d"; unzip -qo "$a" -d "$d"
    out=$t/classes; case $n in androidx.test*) out=$t/test-classes;; esac
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $out
  fi
  [ -n "$(ls -A "$d/res" 2>/dev/null)" ] || continue
  res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m -J $t/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk --auto-add-overlay \
  --extra-packages "$extra" -F $t/resources.ap_
printf "android_resource_apk=%s\nandroid_merged_manifest=%s\n" "$(pwd)/$t/resources.ap_" "$(pwd)/src/main/AndroidManifest.xml" > $t/test-classes/com/android/tools/test_config.properties
