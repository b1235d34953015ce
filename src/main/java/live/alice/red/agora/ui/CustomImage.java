/*
 * An ImageView whose background swaps between two drawable resources as its enabled state changes.
 * Call setAttribute before setEnabled, or the ids stay 0 and the background is cleared.
 */
package live.alice.red.agora.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CustomImage extends ImageView {
int enabledId;
int normalId;
    public CustomImage(Context context) {
        super(context);


    }
    public CustomImage(Context context, AttributeSet attrs){
        super(context,attrs);
    }
    /**
     * The first id is shown while enabled, the second while disabled.
     */
    public void setAttribute(int pid,int nid){
        this.normalId = pid;
        this.enabledId = nid;
    }

    @Override
    public void setEnabled(boolean enabled) {
super.setEnabled(enabled);
if(enabled){
    this.setBackgroundResource(this.normalId);
}else{
    this.setBackgroundResource(this.enabledId);

}
    }
}
