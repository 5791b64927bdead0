/*
 * Kinds of settings row that SectionSettings.type can hold.
 */
package com.dalnolin.mmt._frame.settings.model

enum class SectionType {
    TEXT,
    SWITH,
    BUTTON,
    ACCOUNT;
}
