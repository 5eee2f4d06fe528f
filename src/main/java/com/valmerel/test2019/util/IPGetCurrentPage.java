/*
 * Callback that hands an implementer a PdfRenderer page.
 */
package com.valmerel.test2019.util;

import android.graphics.pdf.PdfRenderer;

public interface IPGetCurrentPage {
     void getCurrentPage(PdfRenderer.Page current);
}
