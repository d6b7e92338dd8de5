#!/bin/bash
set -e
B=build C=node_modules/@capacitor/android/capacitor/src/main
npm ci
mvn -q dependency:copy -Dartifact=org.apache.ivy:ivy:2.5.2 -DoutputDirectory=$B
java -jar $B/ivy-2.5.2.jar -ivy ivy.xml -types jar aar bundle -retrieve "$B/lib/[artifact]-[revision](-[classifier]).[ext]"
rm -rf $B/{aar,gen,classes}
mkdir -p $B/{aar,gen,classes/com/android/tools}
CP=$(ls $B/lib/*.jar | tr '\n' :) R= P=
for a in $B/lib/*.aar; do
  d=$B/aar/$(basename $a .aar)
  unzip -qo $a -d $d
  CP+=$d/classes.jar: P+=$(grep -o 'package="[^"]*' $d/AndroidManifest.xml | cut -c10-):
  if [ -d $d/res ]; then aapt2 compile --dir $d/res -o $d.zip; R+=" -R $d.zip"; fi
done
aapt2 compile --dir $C/res -o $B/cap.zip
aapt2 compile --dir src/main/res -o $B/app.zip
aapt2 link -I $B/lib/android-all-*.jar --manifest src/main/AndroidManifest.xml --auto-add-overlay $R \
  -R $B/cap.zip -R $B/app.zip -A $C/assets -A src/main/assets -o $B/app.ap_ \
  --java $B/gen --custom-package com.getcapacitor.android --extra-packages ${P%:}
echo android_resource_apk=$PWD/$B/app.ap_ > $B/classes/com/android/tools/test_config.properties
javac -d $B/classes -cp $CP $(find $B/gen $C/java src -name '*.java')
java -cp $B/classes:$CP org.junit.runner.JUnitCore mere.ram.ggroup.MainActivityTest
