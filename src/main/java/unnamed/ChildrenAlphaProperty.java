/*
 * Animatable Float property that keeps one alpha value in a tag on a ViewGroup and copies it to
 * every current child. Reading it returns the stored tag, not the actual alpha of any child.
 */
package unnamed;

import android.support.design.R;
import android.util.Property;
import android.view.ViewGroup;

/**
 * Applies one alpha value to every child of a ViewGroup; the value is kept in a view tag.
 */
public class ChildrenAlphaProperty extends Property {
    public static final Property<ViewGroup, Float> CHILDREN_ALPHA = new ChildrenAlphaProperty("childrenAlpha");

    @Override
    public Object get(Object object) {
        return getChildrenAlpha((ViewGroup) object);
    }

    @Override
    public void set(Object object, Object value) {
        setChildrenAlpha((ViewGroup) object, (Float) value);
    }

    private ChildrenAlphaProperty(String name) {
        super(Float.class, name);
    }

    public Float getChildrenAlpha(ViewGroup viewGroup) {
        Float alpha = (Float) viewGroup.getTag(R.id.mtrl_internal_children_alpha_tag);
        // A group never set through this property reads as fully opaque, 1.0.
        return alpha != null ? alpha : Float.valueOf(1.0f);
    }

    public void setChildrenAlpha(ViewGroup viewGroup, Float alpha) {
        float floatValue = alpha.floatValue();
        viewGroup.setTag(R.id.mtrl_internal_children_alpha_tag, Float.valueOf(floatValue));
        int childCount = viewGroup.getChildCount();
        // Only children present at the time of the set change; children added later keep their own
        // alpha.
        for (int i = 0; i < childCount; i++) {
            viewGroup.getChildAt(i).setAlpha(floatValue);
        }
    }
}
