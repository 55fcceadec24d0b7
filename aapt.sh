# Unpacks the AARs into target/classes; makes R with Debian's aapt.
set -e
cd target
mkdir -p r classes
res=() pkgs=()
for a in aar/*.aar; do
  d=${a%.aar}
  mkdir -p $d && unzip -qo $a -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d classes
  [ -d $d/res ] && res+=(-S $d/res)
  pkgs+=($(grep -o 'package="[^"]*' $d/AndroidManifest.xml | cut -c10-))
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J r -F app.ap_ \
  --custom-package com.beamvpn.beamvpn --extra-packages $(IFS=:; echo "${pkgs[*]}")
javac -nowarn -d classes $(find r -name '*.java')
