// Stand-in for CameraX's minified U_2 interface and the A_2 type it returns.
package androidx.camera.core.impl

class A_2

interface U_2 {
    fun s(): A_2
}
