package views;

import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTabHost;

/**
 * Robolectric's TabHost shadow tells the listener on every setCurrentTab, even for the tab already
 * shown; Android's TabHost returns at once for it. AdicionarProduto_SelProduto's listener reopens
 * the tab it is told of, so the shadow alone would loop. This keeps the device's rule.
 */
@Implements(TabHost.class)
public class TabHostComoNoAparelho extends ShadowTabHost {
    @Implementation
    @Override
    public void setCurrentTab(int index) {
        if (index != getCurrentTab()) super.setCurrentTab(index);
    }
}
