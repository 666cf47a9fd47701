/*
 * Supplies GPUImage with a per-pixel fragment shader and the library's pass-through vertex shader,
 * so the whole effect is a fixed colour mapping of each texel.
 */
package com.privalia.gallery.filters;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Brannan look: a high-contrast sepia.
 *
 * A fragment shader written for this app; no lookup textures. The context is not used.
 */
public class IFBrannanFilter extends GPUImageFilter {

    /**
     * Worked example: mid-grey 0.5 gives a sepia of (0.535, 0.37, 0.215). The 60% mix gives about
     * (0.521, 0.422, 0.329), and the 1.35 contrast stretch gives about (0.528, 0.395, 0.269). The
     * final clamp catches channels pushed past 0 or 1.
     */
    private static final String FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "const vec3 luminanceWeights = vec3(0.299, 0.587, 0.114);\n"
            + "void main() {\n"
            + "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    vec3 rgb = color.rgb;\n"
            // Blend towards a sepia toning of the luminance, then stretch the contrast.
            + "    vec3 sepia = vec3(dot(rgb, luminanceWeights)) * vec3(1.07, 0.74, 0.43);\n"
            + "    rgb = mix(rgb, sepia, 0.6);\n"
            + "    rgb = (rgb - 0.5) * 1.35 + 0.5;\n"
            + "    gl_FragColor = vec4(clamp(rgb, 0.0, 1.0), color.a);\n"
            + "}\n";

    public IFBrannanFilter(Context context) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }
}
