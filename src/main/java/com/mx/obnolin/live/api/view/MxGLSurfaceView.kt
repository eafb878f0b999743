/*
 * Frames come in on any thread through setYUVData, which copies the three planes under lock and
 * requests a render. The GL thread uploads them under the same lock, then draws the quad. Drawing
 * happens only on request, so the picture changes only with a new frame or a surface change.
 * setVideoSize changes only the measured size; the viewport always spans the whole surface.
 */
package com.mx.obnolin.live.api.view

import android.content.Context
import android.opengl.GLES20.*
import android.opengl.GLSurfaceView
import java.nio.ByteBuffer
import java.nio.ByteOrder
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

/**
 * Draws the last I420 frame given to setYUVData with GLES 2.0: three luminance textures on a
 * full-screen quad, converted to RGB by the fragment shader. Keeps the aspect set by setVideoSize.
 */
class MxGLSurfaceView(context: Context) : GLSurfaceView(context) {
    /**
     * Guards planes, frameWidth and frameHeight, which the caller's thread writes and the render
     * thread reads.
     */
    private val lock = Any()
    private var planes: Array<ByteArray>? = null
    private var frameHeight = 0
    private var videoWidth = 0
    private var videoHeight = 0

    /**
     * Width of the last frame received, 0 before the first one.
     */
    var frameWidth = 0
        private set

    init {
        setEGLContextClientVersion(2)
        setRenderer(object : Renderer {
            private val tex = IntArray(3)
            // Eight floats of 4 bytes each, the four screen corners in triangle-strip order; flip
            // rewinds to 0 so glVertexAttribPointer reads from the first vertex.
            private val quad = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder())
                .asFloatBuffer().put(floatArrayOf(-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f)).flip()

            override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
                val p = glCreateProgram()
                // Maps clip space to texture space with y flipped, so corner (-1, 1), the top
                // left, samples (0, 0), the first row of the frame.
                glAttachShader(p, shader(GL_VERTEX_SHADER, "attribute vec2 p;varying vec2 c;" +
                    "void main(){gl_Position=vec4(p,0.,1.);c=vec2(p.x+1.,1.-p.y)*.5;}"))
                // Standard BT.601 video-range conversion: luma is offset by 16/256 and scaled by
                // 1.164, and chroma is centred at 0.5.
                glAttachShader(p, shader(GL_FRAGMENT_SHADER, "precision mediump float;" +
                    "varying vec2 c;uniform sampler2D y,u,v;void main(){" +
                    "float Y=1.164*(texture2D(y,c).r-.0625),U=texture2D(u,c).r-.5," +
                    "V=texture2D(v,c).r-.5;" +
                    "gl_FragColor=vec4(Y+1.596*V,Y-.392*U-.813*V,Y+2.017*U,1.);}"))
                glBindAttribLocation(p, 0, "p")
                glLinkProgram(p)
                glUseProgram(p)
                glEnableVertexAttribArray(0)
                glVertexAttribPointer(0, 2, GL_FLOAT, false, 0, quad)
                // Chroma rows of odd width are not multiples of 4 bytes; width 641 gives 321-byte
                // rows, which the default alignment of 4 would misread.
                glPixelStorei(GL_UNPACK_ALIGNMENT, 1)
                glGenTextures(3, tex, 0)
                for (i in 0..2) {
                    glUniform1i(glGetUniformLocation(p, "yuv"[i].toString()), i)
                    glActiveTexture(GL_TEXTURE0 + i)
                    glBindTexture(GL_TEXTURE_2D, tex[i])
                    glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR)
                    glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR)
                    // Clamp-to-edge wrapping and filters without mipmaps let GLES 2 sample
                    // textures whose sizes are not powers of two.
                    glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE)
                    glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE)
                }
            }

            override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) =
                glViewport(0, 0, width, height)

            override fun onDrawFrame(gl: GL10?) {
                glClear(GL_COLOR_BUFFER_BIT)
                synchronized(lock) {
                    val f = planes ?: return
                    for (i in 0..2) {
                        // Chroma planes are half size, rounded up: width 641 gives (641 + 2 - 1) /
                        // 2 = 321. Each array must hold at least the plane's width times its
                        // height.
                        val s = if (i == 0) 1 else 2
                        glActiveTexture(GL_TEXTURE0 + i)
                        glTexImage2D(GL_TEXTURE_2D, 0, GL_LUMINANCE, (frameWidth + s - 1) / s,
                            (frameHeight + s - 1) / s, 0, GL_LUMINANCE, GL_UNSIGNED_BYTE,
                            ByteBuffer.wrap(f[i]))
                    }
                }
                glDrawArrays(GL_TRIANGLE_STRIP, 0, 4)
            }

            private fun shader(type: Int, src: String) =
                glCreateShader(type).also { glShaderSource(it, src); glCompileShader(it) }
        })
        renderMode = RENDERMODE_WHEN_DIRTY
    }

    /**
     * Keeps a copy of the frame (any thread) and asks the render thread to draw it.
     */
    fun setYUVData(width: Int, height: Int, y: ByteArray, u: ByteArray, v: ByteArray) {
        synchronized(lock) {
            planes = arrayOf(y.copyOf(), u.copyOf(), v.copyOf())
            frameWidth = width
            frameHeight = height
        }
        requestRender()
    }

    /**
     * The view then fits this aspect inside the space it is given; 0 fills the space.
     */
    fun setVideoSize(width: Int, height: Int) {
        videoWidth = width
        videoHeight = height
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var w = MeasureSpec.getSize(widthMeasureSpec)
        var h = MeasureSpec.getSize(heightMeasureSpec)
        if (videoWidth > 0 && videoHeight > 0) {
            // Cross-multiplies to compare aspects without division. For 1080 x 1920 space and 1920
            // x 1080 video, 1080 * 1080 is not above 1920 * 1920, so h = 1080 * 1080 / 1920 = 607,
            // rounded down.
            if (w * videoHeight > h * videoWidth) w = h * videoWidth / videoHeight
            else h = w * videoHeight / videoWidth
        }
        setMeasuredDimension(w, h)
    }
}
