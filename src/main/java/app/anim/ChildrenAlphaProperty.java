/*
 * Animatable property that fades every direct child of a ViewGroup together, remembering the last
 * value in a view tag so reads return it instead of querying any child.
 */
package app.anim;

import android.util.Property;
import android.view.ViewGroup;

import com.google.android.material.R;

public class ChildrenAlphaProperty extends Property<ViewGroup, Float> {
    public static final Property<ViewGroup, Float> CHILDREN_ALPHA = new ChildrenAlphaProperty("childrenAlpha");

    public ChildrenAlphaProperty(String name) {
        super(Float.class, name);
    }

    @Override
    public Float get(ViewGroup viewGroup) {
        final Object alpha = viewGroup.getTag(R.id.mtrl_internal_children_alpha_tag);
        // 未设置过时默认为1
        return (alpha == null) ? 1f : (Float) (alpha);
    }

    /**
     * Only children present at call time are updated; deeper descendants change only through their
     * parent's alpha.
     */
    @Override
    public void set(ViewGroup viewGroup, Float alpha) {
        viewGroup.setTag(R.id.mtrl_internal_children_alpha_tag, alpha);
        final int N = viewGroup.getChildCount();
        for (int i = 0; i < N; i++) {
            viewGroup.getChildAt(i).setAlpha(alpha);
        }
    }
}
