/*
 * Defines a GPUImage filter that keeps the library's pass-through vertex shader and replaces only
 * the fragment shader. Each pixel is therefore recoloured from its own texel, with no neighbours
 * and no uniforms beyond the input texture.
 */
package com.privalia.gallery.filters;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * 1977 look: faded and warm with a pink cast; blacks are lifted to a soft pink.
 *
 * A fragment shader written for this app; no lookup textures. The context is not used.
 */
public class IF1977Filter extends GPUImageFilter {

    /**
     * Worked ends: black stays 0 through the saturation step and then becomes (0.18, 0.10, 0.12).
     * White becomes (1.0, 0.88, 0.92), so green and blue never reach full value. Alpha passes
     * through unchanged.
     */
    private static final String FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "const vec3 luminanceWeights = vec3(0.299, 0.587, 0.114);\n"
            + "void main() {\n"
            + "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    vec3 rgb = color.rgb;\n"
            // Slightly less colour, then lift the blacks towards pink and tint the whites.
            + "    rgb = mix(vec3(dot(rgb, luminanceWeights)), rgb, 0.85);\n"
            + "    rgb = rgb * vec3(0.82, 0.78, 0.80) + vec3(0.18, 0.10, 0.12);\n"
            + "    gl_FragColor = vec4(clamp(rgb, 0.0, 1.0), color.a);\n"
            + "}\n";

    public IF1977Filter(Context context) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }
}
