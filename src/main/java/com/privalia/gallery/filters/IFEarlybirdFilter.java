/*
 * Builds a GPUImage filter from the pass-through vertex shader and a per-pixel fragment shader
 * that, besides recolouring, uses the texture coordinate to darken by position.
 */
package com.privalia.gallery.filters;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Earlybird look: warm, slightly washed-out vintage colours with a dark vignette.
 *
 * A fragment shader written for this app; no lookup textures. The context is not used.
 */
public class IFEarlybirdFilter extends GPUImageFilter {

    /**
     * The tint is not clamped before the mix, so white becomes (1.10, 0.98, 0.80) and is clipped
     * only at the end. The vignette factor is 1 within 0.35 of the centre, about 0.87 at an edge
     * midpoint (distance 0.5) and about 0.52 at a corner (distance about 0.707).
     */
    private static final String FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "const vec3 luminanceWeights = vec3(0.299, 0.587, 0.114);\n"
            + "void main() {\n"
            + "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    vec3 rgb = color.rgb;\n"
            // Warm tint, some colour taken out, then darken towards the corners.
            + "    rgb = rgb * vec3(1.05, 0.95, 0.80) + vec3(0.05, 0.03, 0.0);\n"
            + "    rgb = mix(vec3(dot(rgb, luminanceWeights)), rgb, 0.8);\n"
            + "    float distanceFromCenter = distance(textureCoordinate, vec2(0.5));\n"
            + "    rgb *= 1.0 - 0.6 * smoothstep(0.35, 0.85, distanceFromCenter);\n"
            + "    gl_FragColor = vec4(clamp(rgb, 0.0, 1.0), color.a);\n"
            + "}\n";

    public IFEarlybirdFilter(Context context) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }
}
