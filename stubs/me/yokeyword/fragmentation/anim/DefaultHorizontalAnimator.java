/* Stand-in (stubs/) for the Fragmentation library: the horizontal slide transition (the app only creates it). */
package me.yokeyword.fragmentation.anim;

public class DefaultHorizontalAnimator extends FragmentAnimator {
}
