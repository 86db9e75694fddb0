/*
 * An empty activity class with no layout, fields or behavior.
 */
package views;

import android.app.Activity;

class AdicionarProduto_SelProduto_Produto extends Activity {
}
