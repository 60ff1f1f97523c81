package com.soltevik.app.typeface;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.CancellationSignal;

import androidx.core.content.res.FontResourcesParserCompat.FontFamilyFilesResourceEntry;
import androidx.core.graphics.TypefaceCompatUtil;
import androidx.core.provider.FontsContractCompat.FontInfo;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 带缓存的字体创建器
 */
class CachedTypefaceCreator {
    private ConcurrentHashMap<Long, FontFamilyFilesResourceEntry> cache = new ConcurrentHashMap<>();

    /**
     * 创建字体，由子类实现
     *
     * @param familySpec 字体家族描述
     * @param context 上下文
     * @param r       资源
     */
    public Typeface createFromFontInfo(Context context, FontFamilyFilesResourceEntry familySpec, Resources r, int style) {
        throw null;
    }

    /**
     * 从字体信息列表创建字体，由子类实现
     *
     * @param context  上下文
     * @param signal 取消掉本次字体获取
     * @param fonts      字体信息列表
     * @param style     字体样式
     */
    public Typeface createFromFileDescriptors(Context context, CancellationSignal signal,
                                              FontInfo[] fonts, int style) {
        throw null;
    }

    /**
     * 从流创建字体
     * <p>
     * 先把流写入临时文件，再从该文件创建字体，最后删除临时文件。
     *
     * @param context 上下文
     * @param is 输入流
     */
    protected Typeface createFromStream(Context context, InputStream is) {
        // A null temp file means nothing can be written, so null is returned before any copy.
        File tmpFontFile = TypefaceCompatUtil.getTempFile(context);
        if (tmpFontFile == null) {
            return null;
        }

        try {
            if (!TypefaceCompatUtil.copyToFile(tmpFontFile, is)) {
                return null;
            }

            // A RuntimeException from Typeface.createFromFile becomes a null result, the same as a
            // failed copy.
            return Typeface.createFromFile(tmpFontFile.getPath());
        } catch (RuntimeException e) {
            return null;
        } finally {
            // This runs on every path after the file was obtained, including a successful return,
            // so no temp file is left behind.
            tmpFontFile.delete();
        }
    }

    /**
     * 从指定的字体资源创建字体
     * <p>
     * 先把资源复制到临时文件，再从该文件创建字体，最后删除临时文件。
     *
     * @param context    上下文
     * @param r          本机资源
     * @param resourceId 字体资源ID
     */
    public Typeface createFromResource(Context context, Resources r, int resourceId, String path, int cookie) {
        File tmpFontFile = TypefaceCompatUtil.getTempFile(context);
        if (tmpFontFile == null) {
            return null;
        }

        try {
            // Same rules as createFromStream: a failed copy or a RuntimeException gives null, and
            // the temp file is always deleted.
            if (!TypefaceCompatUtil.copyToFile(tmpFontFile, r, resourceId)) {
                return null;
            }
            // 这里使用新取出来的有效文件名创建出字体
            return Typeface.createFromFile(tmpFontFile.getPath());
        } catch (RuntimeException e) {
            return null;
        } finally {
            tmpFontFile.delete();
        }
    }

    private static <T> T selectBestMatch(T[] fonts, int style, FontScorer<T> scorer) {
        // score: twice the weight difference plus one for an italic mismatch; the lowest score wins
        int bestStyleScore = Integer.MAX_VALUE;
        T bestMatch = null;
        int targetWeight = (style & Typeface.BOLD) == 0 ? 400 : 700;
        boolean isItalic = (style & Typeface.ITALIC) != 0;

        for (T font : fonts) {
            int currentStyleScore = (scorer.isItalic(font) == isItalic) ? 0: 1;
            int currentWeightDiff = Math.abs(scorer.getWeight(font)- targetWeight);

            currentStyleScore = 2 * currentWeightDiff + currentStyleScore;

            // The strict comparison keeps the earliest of equally scored fonts. An empty array
            // returns null.
            if(bestMatch == null || bestStyleScore > currentStyleScore) {
                bestMatch = font;
                bestStyleScore = currentStyleScore;
            }
        }
        return bestMatch;
    }

    /**
     * 在{@link FontInfo}列表中找到最符合 style 设置的字体文件
     * <p>
     * 粗体，以 style & Typeface.BOLD 是否为真定义
     * 斜体，以 style & Typeface.ITALIC 是否为真定义
     *
     * @param fonts {@link FontInfo} 数组
     * @param style 字体样式
     *
     * @return 可用字体文件， null 表示没可用的
     */
    protected FontInfo findBestFont(FontInfo[] fonts, int style) {
        return selectBestMatch(fonts, style, new FontScorer<FontInfo>() {
            @Override
            public int getWeight(FontInfo font) {
                return font.getWeight();
            }

            @Override
            public boolean isItalic(FontInfo font) {
                return font.isItalic();
            }
        });
    }

    private interface FontScorer<T> {
        int getWeight(T font);

        boolean isItalic(T font);
    }
}
