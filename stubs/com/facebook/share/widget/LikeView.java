// Stand-in for Facebook's SDK, a sign-in service not served here: the like view shows a plain "Like" with the
// object it likes; it takes no style and reaches no server.
package com.facebook.share.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class LikeView extends TextView {

    public enum Style { STANDARD }

    public enum AuxiliaryViewPosition { INLINE }

    public enum ObjectType { OPEN_GRAPH }

    public LikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLikeViewStyle(Style likeViewStyle) {
    }

    /**
     * Ignored here; the SDK's LikeView moves its count or social-sentence box to this position.
     */
    public void setAuxiliaryViewPosition(AuxiliaryViewPosition auxiliaryViewPosition) {
    }

    public void setObjectIdAndType(String objectId, ObjectType objectType) {
        setText("Like " + objectId);
    }
}
