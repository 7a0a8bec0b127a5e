package com.valsalia.data.export.ui;

/**
 * A page of the export wizard.
 */
interface Page {
}
