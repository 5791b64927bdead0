/* Stand-in for MaterialShowcaseView's ShowcaseConfig (see MaterialShowcaseSequence): settings shared by a sequence's steps. */
package uk.co.deanwild.materialshowcaseview

class ShowcaseConfig {
    /** Milliseconds to wait before each step shows. */
    var delay: Long = 0
}
