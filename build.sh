# aapt1 knows no <id> and no lStar.
set -e
mvn -q dependency:copy-dependencies -DincludeTypes=aar -DoutputDirectory=target/aar
cd target
mkdir -p x gen classes test-classes
for aar in aar/*.aar; do
	dir=x/$(basename $aar .aar)
	unzip -qo $aar -d $dir
	unzip -qo $dir/classes.jar -d classes
	[ -d $dir/res ] && res="$res -S $dir/res" && packages="$packages:$(grep -o 'package="[^"]*' $dir/AndroidManifest.xml | cut -c10-)"
done
sed -i -e 's/<id name=/<item type="id" name=/' -e '/lStar/d' x/*/res/values*/*.xml
aapt package -f -m --auto-add-overlay --extra-packages ${packages#:} -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
	-I /usr/share/android-framework-res/framework-res.apk -J gen -F res.apk
javac -d classes $(find gen -name R.java)
javac -d test-classes ../stubs/*.java
cd ..
mvn test
