/*
 * Gives GPUImage a fixed per-pixel colour mapping, run by a fragment shader behind the library's
 * pass-through vertex shader.
 */
package com.privalia.gallery.filters;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Sierra look: soft, faded and warm: lifted blacks, lower contrast, a little less colour.
 *
 * A fragment shader written for this app; no lookup textures. The context is not used.
 */
public class IFSierraFilter extends GPUImageFilter {

    /**
     * After the first step black becomes (0.14, 0.11, 0.08) and white (0.94, 0.91, 0.88). The last
     * step pulls every channel 10% towards 0.5, mapping 0 to 0.05 and 1 to 0.95.
     */
    private static final String FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "const vec3 luminanceWeights = vec3(0.299, 0.587, 0.114);\n"
            + "void main() {\n"
            + "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    vec3 rgb = color.rgb;\n"
            + "    rgb = rgb * 0.8 + vec3(0.14, 0.11, 0.08);\n"
            + "    rgb = mix(vec3(dot(rgb, luminanceWeights)), rgb, 0.85);\n"
            + "    rgb = (rgb - 0.5) * 0.9 + 0.5;\n"
            + "    gl_FragColor = vec4(clamp(rgb, 0.0, 1.0), color.a);\n"
            + "}\n";

    public IFSierraFilter(Context context) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }
}
