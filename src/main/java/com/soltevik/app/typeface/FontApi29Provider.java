/*
 * Builds Typefaces with the platform Font, FontFamily and Typeface.CustomFallbackBuilder classes,
 * overriding the resource, font-info and file-descriptor paths of CachedTypefaceCreator; stream
 * creation and best-font selection throw instead. Each family builder gathers every font that
 * loads, skipping any that throws IOException, and returns null when none loads. The requested
 * bold and italic bits become a FontStyle, and the fallback builder picks the closest font in the
 * family.
 */
package com.soltevik.app.typeface;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.fonts.Font;
import android.graphics.fonts.FontFamily;
import android.graphics.fonts.FontStyle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;

import androidx.core.content.res.FontResourcesParserCompat.FontFamilyFilesResourceEntry;
import androidx.core.content.res.FontResourcesParserCompat.FontFileResourceEntry;
import androidx.core.provider.FontsContractCompat.FontInfo;

import java.io.IOException;
import java.io.InputStream;

/**
 * Font, FontFamily, FontStyle and CustomFallbackBuilder exist only from API 29, so this provider
 * must only run on such devices.
 */
public class FontApi29Provider extends CachedTypefaceCreator {

    /**
     * 从 {@link FontFamilyFilesResourceEntry} 创建字体
     *
     * <p>
     * 使用 API 29 的字体创建API
     * "Typeface.CustomFallbackBuilder"
     * </p>
     */
    @Override
    public Typeface createFromFontInfo(Context context, FontFamilyFilesResourceEntry family, Resources r, int style) {
        // Stays null until the first font loads, because FontFamily.Builder needs an initial font;
        // later fonts are added to it.
        FontFamily.Builder fb = null;
        for (FontFileResourceEntry f : family.getEntries()) {
            try {
                Font font = new Font.Builder(r, f.getResourceId())
                        .setWeight(f.getWeight())
                        .setSlant(f.isItalic() ? FontStyle.FONT_SLANT_ITALIC : FontStyle.FONT_SLANT_UPRIGHT)
                        .setTtcIndex(f.getTtcIndex())
                        .setFontVariationSettings(f.getVariationSettings())
                        .build();
                if (fb == null) {
                    fb = new FontFamily.Builder(font);
                } else {
                    fb.addFont(font);
                }
            } catch (IOException e) {
                // Just skip the font
            }
        }

        if (fb == null) {
            return null;
        }

        // The BOLD bit selects weight 700, otherwise 400, and the ITALIC bit selects the slant;
        // BOLD_ITALIC asks for weight 700 italic.
        final FontStyle fs = new FontStyle(
                (style & Typeface.BOLD) != 0 ? FontStyle.FONT_WEIGHT_BOLD : FontStyle.FONT_WEIGHT_NORMAL,
                (style & Typeface.ITALIC) != 0 ? FontStyle.FONT_SLANT_ITALIC : FontStyle.FONT_SLANT_UPRIGHT);

        // The fallback builder matches fs against the fonts in the family instead of using a
        // hand-written scorer.
        return new Typeface.CustomFallbackBuilder(fb.build())
                .setStyle(fs)
                .build();
    }

    /**
     * 从 {@link FontInfo} 列表创建字体
     *
     * <p>
     * 通过 ContentResolver 打开每个字体的文件描述符，
     * 再使用 API 29 的 "Typeface.CustomFallbackBuilder(FontFamily family)" 创建字体
     * </p>
     */
    @Override
    public Typeface createFromFileDescriptors(Context context, CancellationSignal signal,
                                              FontInfo[] fonts, int style) {
        FontFamily.Builder fb = null;
        ContentResolver resolver = context.getContentResolver();
        for (FontInfo font : fonts) {
            try {
                // A null descriptor skips that font. Cancellation through signal raises
                // OperationCanceledException, which is not caught here and leaves the method.
                ParcelFileDescriptor fd = resolver.openFileDescriptor(font.getUri(), "r", signal);
                if (fd == null) {
                    continue;
                }
                // Try-with-resources closes the descriptor once the Font is built, and also when
                // building throws.
                try (ParcelFileDescriptor fileDescriptor = fd) {
                    Font f = new Font.Builder(fileDescriptor)
                            .setWeight(font.getWeight())
                            .setSlant(font.isItalic() ? FontStyle.FONT_SLANT_ITALIC : FontStyle.FONT_SLANT_UPRIGHT)
                            .setTtcIndex(font.getTtcIndex())
                            .build();
                    if (fb == null) {
                        fb = new FontFamily.Builder(f);
                    } else {
                        fb.addFont(f);
                    }
                }
            } catch (IOException e) {
                // Just skip the font
                continue;
            }
        }

        // Reached with null only when no descriptor opened or every font failed to build.
        if (fb == null) {
            return null;
        }

        final FontStyle fs = new FontStyle(
                (style & Typeface.BOLD) != 0 ? FontStyle.FONT_WEIGHT_BOLD : FontStyle.FONT_WEIGHT_NORMAL,
                (style & Typeface.ITALIC) != 0 ? FontStyle.FONT_SLANT_ITALIC : FontStyle.FONT_SLANT_UPRIGHT);

        return new Typeface.CustomFallbackBuilder(fb.build())
                .setStyle(fs)
                .build();
    }

    /**
     * 从流创建字体
     *
     * <p>
     * API 29 或更高版本不支持此方法
     * </p>
     *
     * @param context 上下文
     * @param inputStream 输入流
     */
    @Override
    protected Typeface createFromStream(Context context, InputStream inputStream) {
        // Throws on every call; this provider never takes the temp-file path.
        throw new RuntimeException("Do not use this function in API 29 or later.");
    }

    /**
     * 从资源创建字体
     *
     * <p>
     * 使用 API 29 的字体创建API
     * "Typeface.CustomFallbackBuilder(FontFamily family)"，
     * 字体样式取自资源中的字体
     * </p>
     *
     * @param ctx        上下文
     * @param r          本机资源
     * @param resId      字体资源ID
     */
    @Override
    public Typeface createFromResource(Context ctx, Resources r, int resId, String path, int cookie) {
        Font font;
        FontFamily family;
        try {
            // No weight or slant is set, so the Font takes its style from the resource itself; any
            // IOException is treated as a missing resource.
            font = new Font.Builder(r, resId).build();
            family = new FontFamily.Builder(font).build();
        } catch (IOException e) {
            // 获取资源出错，就当没找到这个资源来处理
            return null;
        }

        // Uses the font's own style, because this path receives no requested style.
        return new Typeface.CustomFallbackBuilder(family)
                .setStyle(font.getStyle())
                .build();
    }

    /**
     * 在{@link FontInfo}列表中找到最符合 style 设置的字体文件
     *
     * <p>
     * API 29 或更高版本不支持此方法
     * </p>
     *
     * @param fonts {@link FontInfo} 数组
     * @param style 字体样式
     */
    @Override
    protected FontInfo findBestFont(FontInfo[] fonts, int style) {
        // Throws on every call; CustomFallbackBuilder's style matching replaces this selection
        // here.
        throw new RuntimeException("Do not use this function in API 29 or later.");
    }
}
