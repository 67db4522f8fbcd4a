#!/usr/bin/env bash
# Unpacks the AARs Maven copied into target/aars and links the app's resources against them with Debian's aapt:
# the R classes into target/generated-sources/r, the resource package target/app-res.apk (read by
# Robolectric through test_config.properties), and each AAR's classes into target/classes.
set -euo pipefail
cd "$(dirname "$0")"
t=target
mkdir -p $t/generated-sources/r $t/classes
res=(); pkgs=()
for a in $t/aars/*.aar; do
  d=${a%.aar}
  [ -d "$d" ] || unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/classes
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    # org.acra.http and org.acra.notification keep the R classes of src/main/java.
    case "$p" in org.acra.http|org.acra.notification) ;; *) pkgs+=("$p") ;; esac
  fi
done
aapt package -f -m -J $t/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --auto-add-overlay \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $t/app-res.apk
