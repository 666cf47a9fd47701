/*
 * Runs a per-pixel fragment shader in GPUImage behind the pass-through vertex shader, tinting each
 * pixel according to its own brightness.
 */
package com.privalia.gallery.filters;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * X-Pro II look (cross-processing): boosted contrast, yellow-green highlights and blue shadows.
 *
 * A fragment shader written for this app; no lookup textures. The context is not used.
 */
public class IFXprollFilter extends GPUImageFilter {

    /**
     * The contrast step is clamped at once, so the tints see luminance in 0 to 1. Full highlights
     * (luminance 1) gain (0.06, 0.08, -0.10) and full shadows (luminance 0) gain (-0.04, 0, 0.10).
     * Mid-grey 0.5 is left untouched because both smoothstep weights are 0 there.
     */
    private static final String FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "const vec3 luminanceWeights = vec3(0.299, 0.587, 0.114);\n"
            + "void main() {\n"
            + "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    vec3 rgb = color.rgb;\n"
            // Stretch the contrast, then tint by brightness: highlights yellow-green, shadows blue.
            + "    rgb = clamp((rgb - 0.5) * 1.3 + 0.5, 0.0, 1.0);\n"
            + "    float luminance = dot(rgb, luminanceWeights);\n"
            + "    rgb += vec3(0.06, 0.08, -0.10) * smoothstep(0.5, 1.0, luminance);\n"
            + "    rgb += vec3(-0.04, 0.0, 0.10) * (1.0 - smoothstep(0.0, 0.5, luminance));\n"
            + "    gl_FragColor = vec4(clamp(rgb, 0.0, 1.0), color.a);\n"
            + "}\n";

    public IFXprollFilter(Context context) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }
}
