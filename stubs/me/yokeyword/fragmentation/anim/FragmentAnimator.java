/* Stand-in (stubs/) for the Fragmentation library: the type of a fragment transition (the app only names it; the stand-in's transactions are not animated). */
package me.yokeyword.fragmentation.anim;

public class FragmentAnimator {
}
