// Android part of the Maven build, run by gmavenplus in generate-sources:
// 1. unpacks every resolved AAR (rewriting android.support references with Jetifier where the pom's
//    jetify property names the group), and points its Maven artifact at its classes.jar so that kotlinc,
//    javac and surefire put it on their classpaths;
// 2. compiles the app's resources with those of the AARs by Debian's aapt against the framework's
//    resources: the R classes of the app and of each library, and a resource apk;
// 3. writes com/android/tools/test_config.properties, by which Robolectric finds the manifest and apk.
import com.android.tools.build.jetifier.core.config.ConfigParser
import com.android.tools.build.jetifier.processor.FileMapping
import com.android.tools.build.jetifier.processor.Processor
import java.util.zip.ZipFile
import org.apache.maven.artifact.handler.DefaultArtifactHandler

def props = project.properties
def target = new File(project.build.directory)
def aarRoot = new File(target, 'aar')
def generatedR = new File(props['generated.r'])
def resourceApk = new File(target, 'resources.ap_')
def manifest = new File(project.basedir, 'src/main/AndroidManifest.xml')
def jetifyGroups = (props['jetify'] ?: '').tokenize(',')

def unzip(File zip, File dest) {
    new ZipFile(zip).withCloseable { z ->
        z.entries().findAll { !it.directory }.each { e ->
            def out = new File(dest, e.name)
            out.parentFile.mkdirs()
            out.withOutputStream { os -> os << z.getInputStream(e) }
        }
    }
}

// aapt (Android 10) reads only part of what aapt2 accepts: rewrites a copy of a library's res/.
def rewriteRes(File res, File dest) {
    res.eachFileRecurse { f ->
        if (f.directory) return
        def dir = f.parentFile.name
        def api = (dir =~ /-v(\d+)/)
        if (api.find() && (api.group(1) as int) >= 30) return
        def out = new File(dest, dir + '/' + f.name)
        out.parentFile.mkdirs()
        if (!f.name.endsWith('.xml')) { out.bytes = f.bytes; return }
        def text = f.getText('UTF-8')
        if (dir.startsWith('values')) {
            text = text.replaceAll(/<id name=("[^"]*")\s*\/>/, '<item type="id" name=$1/>')
                       .replaceAll(/<attr\s+format="[^"]*"\s+(name="android:[^"]*")/, '<attr $1')
                       .replaceAll(/(<attr name="android:[^"]*")\s+format="[^"]*"/, '$1')
        } else {
            text = text.replace('"@id/', '"@+id/')
        }
        out.setText(text, 'UTF-8')
    }
}

def jarHandler = new DefaultArtifactHandler('jar')
jarHandler.addedToClasspath = true
def libraryRes = []
def extraPackages = [] as LinkedHashSet
def jetifier = null

project.artifacts.findAll { it.file?.name?.endsWith('.aar') }.each { a ->
    def dir = new File(aarRoot, "${a.groupId}-${a.artifactId}-${a.version}")
    if (!new File(dir, 'AndroidManifest.xml').exists()) {
        def aar = a.file
        if (jetifyGroups.contains(a.groupId)) {
            jetifier = jetifier ?: Processor.getField("Companion").get(null).createProcessor(
                    ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, null, null)
            def jetified = new File(aarRoot, "${a.artifactId}-${a.version}-jetified.aar")
            jetifier.transform([new FileMapping(a.file, jetified)] as Set, true)
            aar = jetified
        }
        unzip(aar, dir)
        def res = new File(dir, 'res')
        if (res.directory) rewriteRes(res, new File(dir, 'res-aapt'))
    }
    def classes = new File(dir, 'classes.jar')
    if (classes.exists()) {
        a.file = classes
        a.artifactHandler = jarHandler
    }
    def rTxt = new File(dir, 'R.txt')
    if (new File(dir, 'res-aapt').directory) libraryRes << new File(dir, 'res-aapt')
    if (rTxt.exists() && rTxt.length() > 0) {
        def pkg = (new File(dir, 'AndroidManifest.xml').text =~ /package="([^"]+)"/)[0][1]
        extraPackages << pkg
    }
}

generatedR.mkdirs()
new File(target, "tmp").mkdirs() // java.io.tmpdir of the tests (surefire argLine)
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay',
           '-M', manifest.path, '-I', props['framework.res'],
           '-J', generatedR.path, '-F', resourceApk.path,
           '--extra-packages', extraPackages.join(':'),
           '-S', new File(project.basedir, 'src/main/res').path]
libraryRes.each { cmd += ['-S', it.path] }
def assets = new File(project.basedir, 'src/main/assets')
if (assets.directory) cmd += ['-A', assets.path]
def proc = cmd.execute()
def err = new StringBuffer()
proc.consumeProcessErrorStream(err)
proc.inputStream.text
if (proc.waitFor() != 0) throw new IllegalStateException("aapt failed:\n" + err)

def config = new File(target, 'generated-test-resources/com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = """android_merged_manifest=${manifest.path}
android_resource_apk=${resourceApk.path}
android_custom_package=production.movex.customer
"""
project.addTestResource(new org.apache.maven.model.Resource(directory: new File(target, 'generated-test-resources').path))
