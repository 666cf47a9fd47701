/*
 * Builds a GPUImage filter whose fragment shader warms each pixel and darkens it by its distance
 * from the image centre. The vertex stage is the library's pass-through.
 */
package com.privalia.gallery.filters;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Toaster look: a strong warm orange cast with a heavy vignette.
 *
 * A fragment shader written for this app; no lookup textures. The context is not used.
 */
public class IFToasterFilter extends GPUImageFilter {

    /**
     * White becomes (1.22, 0.94, 0.68) and black (0.12, 0.04, -0.02), and the clamp brings red and
     * blue back to 1 and 0. The vignette factor is 1 within 0.3 of the centre and about 0.36 at a
     * corner, so it falls off earlier and further than the Earlybird one.
     */
    private static final String FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "const vec3 luminanceWeights = vec3(0.299, 0.587, 0.114);\n"
            + "void main() {\n"
            + "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    vec3 rgb = color.rgb;\n"
            // Push red up and blue down, then darken strongly towards the corners.
            + "    rgb = rgb * vec3(1.1, 0.9, 0.7) + vec3(0.12, 0.04, -0.02);\n"
            + "    float distanceFromCenter = distance(textureCoordinate, vec2(0.5));\n"
            + "    rgb *= 1.0 - 0.7 * smoothstep(0.3, 0.8, distanceFromCenter);\n"
            + "    gl_FragColor = vec4(clamp(rgb, 0.0, 1.0), color.a);\n"
            + "}\n";

    public IFToasterFilter(Context context) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }
}
