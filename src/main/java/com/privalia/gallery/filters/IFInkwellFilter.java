/*
 * Wraps a grey-scale fragment shader in a GPUImage filter with the library's pass-through vertex
 * shader. Every pixel is mapped on its own.
 */
package com.privalia.gallery.filters;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Inkwell look: black and white from the luminance, with a little extra contrast.
 *
 * A fragment shader written for this app; no lookup textures. The context is not used.
 */
public class IFInkwellFilter extends GPUImageFilter {

    /**
     * All three channels get the same value, so colour is dropped entirely. Luminance 0.2 becomes
     * 0.17 and 0.9 becomes 0.94; pure red, with luminance 0.299, becomes about 0.28.
     */
    private static final String FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "const vec3 luminanceWeights = vec3(0.299, 0.587, 0.114);\n"
            + "void main() {\n"
            + "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    vec3 rgb = color.rgb;\n"
            + "    float luminance = dot(rgb, luminanceWeights);\n"
            + "    rgb = vec3((luminance - 0.5) * 1.1 + 0.5);\n"
            + "    gl_FragColor = vec4(clamp(rgb, 0.0, 1.0), color.a);\n"
            + "}\n";

    public IFInkwellFilter(Context context) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }
}
