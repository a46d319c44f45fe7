/*
 * Lists the classes of one package in a jar, given a path of the form jar-location!/package. Each
 * class is loaded through this class's own class loader. clazzList starts empty.
 */
package cc.dalvalix.catcat.core.plug

import java.io.File
import java.net.URLDecoder
import java.util.jar.JarEntry
import java.util.jar.JarFile

class PlugClass(jarFile: File, config: CatPlugConfig) {
    val clazzList = ArrayList<Class<*>>()

    @Throws(Exception::class)
    private fun getClassNameByJar(jarPath: String, childPackage: Boolean): kotlin.collections.ArrayList<Class<*>> {
        //myClassName 存放这个包下的所有类
        val myClassName: kotlin.collections.ArrayList<Class<*>> = kotlin.collections.ArrayList<Class<*>>()
        //jar文件的路径
        val jarInfo = jarPath.split("!")
        // Example: "file:/p/a.jar!/com/x" gives jar path "/p/a.jar", cut at the first slash, and
        // package path "com/x". A path without "!" fails on jarInfo[1].
        val jarFilePath = jarInfo[0].substring(jarInfo[0].indexOf("/"))
        val packagePath = jarInfo[1].substring(1)
        // The path is URL-decoded so that escapes such as %20 become real characters.
        val jarFile = JarFile(URLDecoder.decode(jarFilePath, "utf-8"))
        var jarEntry: JarEntry
        val entrys = jarFile.entries()

        while (entrys.hasMoreElements()) {
            //遍历jar中的条目，加载包路径下的类
            jarEntry = entrys.nextElement()
            var entryName = jarEntry.name
            if (entryName.endsWith(".class")) {
                if (childPackage) {
                    // With childPackage, any entry whose name starts with the package path is
                    // taken, subpackages included.
                    if (entryName.startsWith(packagePath)) {
                        // Example: "com/x/A.class" becomes "com.x.A".
                        entryName = entryName.replace("/", ".").substring(0, entryName.lastIndexOf("."))
                        val c = javaClass.classLoader.loadClass(entryName)
                        myClassName.add(c)
                    }
                } else {
                    // Otherwise an entry matches only when its directory equals the package path;
                    // a root entry has no slash, so its whole name is compared.
                    val index = entryName.lastIndexOf("/")
                    var myPackagePath: String
                    if (index != -1) myPackagePath = entryName.substring(0, index) else myPackagePath = entryName
                    if (myPackagePath == packagePath) {
                        entryName = entryName.replace("/", ".").substring(0, entryName.lastIndexOf("."))
                        val c = javaClass.classLoader.loadClass(entryName)
                        myClassName.add(c)
                    }
                }
            }
        }
        return myClassName
    }
}
