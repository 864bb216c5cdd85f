/*
 * Builds a draggable floating calculator window: the constructor inflates the layout, finds the
 * display field and keys, and gives each key a click listener. All key handling runs through one
 * onClick switch that edits state held in this view: the typed entry, the pending operator, the
 * left operand, the last result and several flags. Digit and operator keys reuse the clear and "="
 * cases by calling onClick directly. Touches that reach onTouchEvent move the window by recording
 * where the finger went down inside the view. On each move, the new origin is passed to the
 * WindowManager through the layout parameters given by setParams, and the close area removes the
 * window and stops the calculator service.
 */
package com.welteren.jeunesse.customview;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.welteren.jeunesse.R;
import com.welteren.jeunesse.entity.MyWindowManager;
import com.welteren.jeunesse.service.FloatCalculatorSerVice;

import java.lang.reflect.Field;

public class FloatWindowSmallView extends LinearLayout {
    /**
     * 记录小悬浮窗的宽度
     */
    public static int viewWidth;

    /**
     * 记录小悬浮窗的高度
     */
    public static int viewHeight;

    /**
     * 记录系统状态栏的高度
     */
    private static int statusBarHeight;

    /**
     * 用于更新小悬浮窗的位置
     */
    private WindowManager windowManager;

    /**
     * 小悬浮窗的参数
     */
    private WindowManager.LayoutParams mParams;

    /**
     * 记录当前手指位置在屏幕上的横坐标值
     */
    private float xInScreen;

    /**
     * 记录当前手指位置在屏幕上的纵坐标值
     */
    private float yInScreen;

    /**
     * 记录手指按下时在屏幕上的横坐标的值
     */
    private float xDownInScreen;

    /**
     * 记录手指按下时在屏幕上的纵坐标的值
     */
    private float yDownInScreen;

    /**
     * 记录手指按下时在小悬浮窗的View上的横坐标的值
     */
    private float xInView;

    /**
     * 记录手指按下时在小悬浮窗的View上的纵坐标的值
     */
    private float yInView;

    /**
     * Shows the entry or a result. The dot key also reads its text back and treats "0" and "0.0"
     * specially, so what is written here steers later input.
     */
    private EditText resultText;

    private LinearLayout ll_exit;

    private Button btn_1;
    private Button btn_2;
    private Button btn_3;
    private Button btn_4;
    private Button btn_5;
    private Button btn_6;
    private Button btn_7;
    private Button btn_8;
    private Button btn_9;
    private Button btn_0;
    //清屏C
    private ImageButton ib_clear;
    //小数点.
    private Button btn_dot;

    //符号
    private Button btn_dev;
    private Button btn_add;
    private Button btn_sub;
    private Button btn_mul;
    private Button btn_eq;
    int x;
    int y;

    /**
     * The operand being typed, or, right after "=", the raw result string such as "5.0". An empty
     * buffer means nothing has been typed since the last operator key or clear, and most cases
     * test for that before parsing it.
     */
    private StringBuffer display = new StringBuffer();
    /**
     * Pending operation that "=" applies as num1, symbol, entry. It starts as "+" and clear sets
     * it back, so with num1 at 0 the first completion gives 0 + n, which is how a first typed
     * number becomes the running value.
     */
    private String symbol = "+";
    /**
     * Left operand and running value. Operator keys set it or fold into it, and "=" combines it
     * with the parsed entry without changing it.
     */
    private double num1;/*被操作数*/
    private double num2;/*操作数*/
    /**
     * String from the last "=", or null. Operator keys that find it non-null take it as num1 and
     * set it back to null; clear also sets it to null.
     */
    private String result;/*结果*/
    private boolean dotAllowed = true;/*用于判断小数点的位置*/
    /**
     * subt, mult and divt record whether that operator key has been pressed since the last clear.
     * The first press takes the entry as num1, and later presses go through the fold branch. Only
     * clear resets them; the add key has no such flag.
     */
    private boolean subt;/*减法*/
    private boolean mult;/*乘法*/
    private boolean divt;/*除法*/
    /**
     * Set by "=" and cleared by the next digit or operator key.
     */
    private boolean clearAll = false;/*清屏*/


    /**
     * 小悬浮窗的ImageButton
     */
    private ImageButton ib_exit;

    public FloatWindowSmallView(Context context) {
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater.from(context).inflate(R.layout.float_window_small, this);
        View view = findViewById(R.id.small_window_layout);
        // These are the declared width and height of the inner layout, read before any measuring,
        // so for match_parent or wrap_content they hold the negative LayoutParams constants, not
        // pixels. Being static, each new instance overwrites them for all.
        viewWidth = view.getLayoutParams().width;
        viewHeight = view.getLayoutParams().height;


        resultText = (EditText) findViewById(R.id.result);
        // "0" is the text the dot key looks for to start an entry as "0."; clear and a zero
        // division write the same text.
        resultText.setText("0");

        btn_1 = (Button) findViewById(R.id.btn_1);
        btn_2 = (Button) findViewById(R.id.btn_2);
        btn_3 = (Button) findViewById(R.id.btn_3);
        btn_4 = (Button) findViewById(R.id.btn_4);
        btn_5 = (Button) findViewById(R.id.btn_5);
        btn_6 = (Button) findViewById(R.id.btn_6);
        btn_7 = (Button) findViewById(R.id.btn_7);
        btn_8 = (Button) findViewById(R.id.btn_8);
        btn_9 = (Button) findViewById(R.id.btn_9);
        btn_0 = (Button) findViewById(R.id.btn_0);

        ll_exit = (LinearLayout) findViewById(R.id.ll_exit_jisuanqi);
        ll_exit.setOnClickListener(new myClickListenner());

        ib_clear = (ImageButton) findViewById(R.id.iv_btn_clear);
        ib_clear.setOnClickListener(new myClickListenner());

        btn_dot = (Button) findViewById(R.id.btn_dot);

        btn_dev = (Button) findViewById(R.id.btn_dev);
        btn_add = (Button) findViewById(R.id.btn_add);
        btn_sub = (Button) findViewById(R.id.btn_sub);
        btn_mul = (Button) findViewById(R.id.btn_mul);
        btn_eq = (Button) findViewById(R.id.btn_eq);

        // A new listener for each key. None keeps state of its own, so the instance that handles a
        // click makes no difference.
        btn_1.setOnClickListener(new myClickListenner());
        btn_2.setOnClickListener(new myClickListenner());
        btn_3.setOnClickListener(new myClickListenner());
        btn_4.setOnClickListener(new myClickListenner());
        btn_5.setOnClickListener(new myClickListenner());
        btn_6.setOnClickListener(new myClickListenner());
        btn_7.setOnClickListener(new myClickListenner());
        btn_8.setOnClickListener(new myClickListenner());
        btn_9.setOnClickListener(new myClickListenner());
        btn_0.setOnClickListener(new myClickListenner());
        btn_dot.setOnClickListener(new myClickListenner());
        btn_dev.setOnClickListener(new myClickListenner());
        btn_add.setOnClickListener(new myClickListenner());
        btn_sub.setOnClickListener(new myClickListenner());
        btn_mul.setOnClickListener(new myClickListenner());
        btn_eq.setOnClickListener(new myClickListenner());
    }


    /**
     * One switch on the clicked view's id handles every key. As an inner class, its cases share
     * the enclosing view's state, and a case can run another one by passing that key's view to
     * onClick, as the digit keys do with clear and the operator keys do with "=".
     */
    class myClickListenner implements OnClickListener {


        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_1:
                    // A digit after "=" discards the shown result and starts a new calculation: clear
                    // on the emptied entry resets the operands, the pending operation and the dot.
                    if (clearAll) {
                        display = new StringBuffer("");
                        onClick(ib_clear);
                        clearAll = false;
                    }

                    display.append("1");
                    resultText.setText(display.toString());
                    break;
                case R.id.btn_2:
                    if (clearAll) {
                        display = new StringBuffer("");
                        onClick(ib_clear);
                        clearAll = false;
                    }
                    display.append("2");
                    resultText.setText(display.toString());
                    break;
                case R.id.btn_3:
                    if (clearAll) {
                        display = new StringBuffer("");
                        onClick(ib_clear);
                        clearAll = false;
                    }
                    display.append("3");
                    resultText.setText(display.toString());
                    break;
                case R.id.btn_4:
                    if (clearAll) {
                        display = new StringBuffer("");
                        onClick(ib_clear);
                        clearAll = false;
                    }
                    display.append("4");
                    resultText.setText(display.toString());
                    break;
                case R.id.btn_5:
                    if (clearAll) {
                        display = new StringBuffer("");
                        onClick(ib_clear);
                        clearAll = false;
                    }
                    display.append("5");
                    resultText.setText(display.toString());
                    break;
                case R.id.btn_6:
                    if (clearAll) {
                        display = new StringBuffer("");
                        onClick(ib_clear);
                        clearAll = false;
                    }
                    display.append("6");
                    resultText.setText(display.toString());
                    break;
                case R.id.btn_7:
                    if (clearAll) {
                        display = new StringBuffer("");
                        onClick(ib_clear);
                        clearAll = false;
                    }
                    display.append("7");
                    resultText.setText(display.toString());
                    break;
                case R.id.btn_8:
                    if (clearAll) {
                        display = new StringBuffer("");
                        onClick(ib_clear);
                        clearAll = false;
                    }

                    display.append("8");
                    resultText.setText(display.toString());
                    break;
                case R.id.btn_9:
                    if (clearAll) {
                        display = new StringBuffer("");
                        onClick(ib_clear);
                        clearAll = false;
                    }

                    display.append("9");
                    resultText.setText(display.toString());
                    break;
                case R.id.btn_0:
                    if (clearAll) {
                        display = new StringBuffer("");
                        onClick(ib_clear);
                        clearAll = false;
                    }

                    display.append("0");
                    resultText.setText(display.toString());
                    break;
                case R.id.btn_dot:
                    // dotAllowed lets each operand take one dot. Operator keys set it back to true, clear
                    // and "=" to whether the entry they leave has none. The dot is not shown until
                    // the next digit, because the field is not updated here.
                    if (dotAllowed && !"0.0".equals(resultText.getText().toString())) {
                        // While the field shows "0", the dot makes the entry "0.", even from an
                        // empty one. Otherwise a number must already have been typed.
                        if ("0".equals(resultText.getText().toString())) {
                            display = new StringBuffer("0.");
                            dotAllowed = false;
                        } else {
                            if (!"".equals(display.toString())) {
                                display.append(".");
                                dotAllowed = false;
                            }
                        }
                    }
                    break;
                case R.id.btn_eq:
                    // The "+", "-" and "*" cases run only with a typed entry. With an empty entry
                    // the field stays as it was, yet clearAll below is still set, so the next
                    // digit starts over from a full reset.
                    if (symbol.equals("+") && !"".equals(display.toString())) {
                        num2 = Double.parseDouble(display.toString());
                        // Example: num1 0, entry "5", symbol "+" gives result "5.0", which the
                        // next lines show as "5".
                        result = String.valueOf(num1 + num2);
                        if (result.endsWith(".0")) {
                            resultText.setText(result.substring(0, result.indexOf(".")));
                        } else {
                            resultText.setText(result);
                        }
                        // The entry keeps the unshortened string, so "5.0" stays the entry while
                        // "5" is shown; clear later drops such a trailing ".0" in one press.
                        display = new StringBuffer(result);
                    }
                    if (symbol.equals("-") && !"".equals(display.toString())) {
                        num2 = Double.parseDouble(display.toString());
                        result = String.valueOf(num1 - num2);
                        if (result.endsWith(".0")) {
                            resultText.setText(result.substring(0, result.indexOf(".")));
                        } else {
                            resultText.setText(result);
                        }
                        display = new StringBuffer(result);
                    }
                    if (symbol.equals("*") && !"".equals(display.toString())) {
                        num2 = Double.parseDouble(display.toString());
                        result = String.valueOf(num1 * num2);
                        if (result.endsWith(".0")) {
                            resultText.setText(result.substring(0, result.indexOf(".")));
                        } else {
                            resultText.setText(result);
                        }
                        display = new StringBuffer(result);
                    }
                    // Division runs even with an empty entry, which counts as a zero divisor and
                    // shows "0".
                    if (symbol.equals("/")) {
                        if ("".equals(display.toString())) {
                            num2 = 0.0;
                        } else {
                            num2 = Double.parseDouble(display.toString());
                        }
                        if (num2 != 0.0) {
                            result = String.valueOf(num1 / num2);
                            if (result.endsWith(".0")) {
                                resultText.setText(result.substring(0, result.indexOf(".")));
                            } else {
                                resultText.setText(result);
                            }
                        } else {
                            resultText.setText("0");
                        }
                        // With a zero divisor, result was not set above, so the entry becomes
                        // whatever result held before, or empty when it is null.
                        display = new StringBuffer(result == null ? "" : result);
                    }
                    // Set after every "=", so the next digit starts a new number instead of
                    // extending the result. A result kept as the entry already has its dot.
                    clearAll = true;
                    dotAllowed = display.indexOf(".") < 0;

                    break;

                case R.id.btn_dev:
                    // A number typed since the last operator key first completes the pending
                    // operation, as "=" does, so mixed operators apply in turn: 2 * 3 + 1 gives 7.
                    // Its result is then the entry, which the key below takes as num1.
                    if (!clearAll && !"".equals(display.toString())) {
                        onClick(btn_eq);
                    }
                    symbol = "/";
                    // First "/" since clear: the entry becomes num1, shown without a trailing
                    // ".0", and is emptied for the divisor. Example: typing "8" after a clear,
                    // this key first runs "=" as 0 + 8, leaving "8.0", which is parsed here as 8.
                    if (!divt && !"".equals(display.toString())) {
                        num1 = Double.parseDouble(display.toString());
                        if (String.valueOf(num1).endsWith(".0")) {
                            resultText.setText(String.valueOf(num1).substring(0, String.valueOf(num1).indexOf(".")));
                        } else {
                            resultText.setText(String.valueOf(num1));
                        }
                        display = new StringBuffer("");
                        divt = true;
                    } else {
                        // Later presses divide num1 by a non-zero entry. A zero or empty entry
                        // leaves num1 and the entry as they are.
                        if (!"".equals(display.toString()) && Double.parseDouble(display.toString()) != 0.0) {
                            num1 = num1 / Double.parseDouble(display.toString());
                            display = new StringBuffer("");
                        }
                        // After "=" or the completion above, the result replaces num1, so the next
                        // operand applies to it. This runs after the fold above, so it overrides it.
                        if (result != null) {
                            num1 = Double.parseDouble(result);
                            result = null;
                        }
                        // Shown as String.valueOf gives it, so a whole value appears with ".0",
                        // such as 6 as "6.0", unlike the first-press branch.
                        resultText.setText(String.valueOf(num1));
                    }

                    dotAllowed = true;
                    clearAll = false;
                    break;
                case R.id.btn_mul:
                    // Same steps as "/" but with "*", except that the fold below has no zero
                    // check.
                    if (!clearAll && !"".equals(display.toString())) {
                        onClick(btn_eq);
                    }
                    symbol = "*";
                    if (!mult && !"".equals(display.toString())) {
                        num1 = Double.parseDouble(display.toString());
                        if (String.valueOf(num1).endsWith(".0")) {
                            resultText.setText(String.valueOf(num1).substring(0, String.valueOf(num1).indexOf(".")));
                        } else {
                            resultText.setText(String.valueOf(num1));
                        }
                        display = new StringBuffer("");
                        mult = true;
                    } else {
                        if (!"".equals(display.toString())) {
                            num1 = num1 * Double.parseDouble(display.toString());
                            display = new StringBuffer("");
                        }
                        if (result != null) {
                            num1 = Double.parseDouble(result);
                            result = null;
                        }
                        resultText.setText(String.valueOf(num1));
                    }

                    dotAllowed = true;
                    clearAll = false;
                    break;
                case R.id.btn_sub:
                    if (!clearAll && !"".equals(display.toString())) {
                        onClick(btn_eq);
                    }
                    symbol = "-";
                    if (!subt && !"".equals(display.toString())) {
                        num1 = Double.parseDouble(display.toString());
                        if (String.valueOf(num1).endsWith(".0")) {
                            resultText.setText(String.valueOf(num1).substring(0, String.valueOf(num1).indexOf(".")));
                        } else {
                            resultText.setText(String.valueOf(num1));
                        }
                        display = new StringBuffer("");
                        subt = true;
                    } else {
                        if (!"".equals(display.toString())) {
                            // Example: for 10 - 4 and then "-", the "=" step leaves entry and
                            // result "6.0". This fold gives 10 - 6 = 4, which the result check
                            // then replaces with 6, shown as "6.0".
                            num1 = num1 - Double.parseDouble(display.toString());
                            display = new StringBuffer("");
                        }
                        if (result != null) {
                            num1 = Double.parseDouble(result);
                            result = null;
                        }
                        resultText.setText(String.valueOf(num1));
                    }

                    dotAllowed = true;
                    clearAll = false;
                    break;
                // Add has no first-press flag: a typed entry is always folded into num1 by
                // addition, which also takes a first number as it is, because num1 starts at 0.
                case R.id.btn_add:
                    if (!clearAll && !"".equals(display.toString())) {
                        onClick(btn_eq);
                    }
                    symbol = "+";
                    if (!"".equals(display.toString())) {
                        num1 = num1 + Double.parseDouble(display.toString());
                        display = new StringBuffer("");
                    }
                    // As in the other operator cases, a pending result overrides the fold.
                    // Example: for 2 + 3 and then "+", the "=" step leaves result "5.0", the fold
                    // gives 2 + 5 = 7, and this sets num1 to 5, shown as "5".
                    if (result != null) {
                        num1 = Double.parseDouble(result);
                        result = null;
                    }

                    if (String.valueOf(num1).endsWith(".0")) {
                        resultText.setText(String.valueOf(num1).substring(0, String.valueOf(num1).indexOf(".")));
                    } else {
                        resultText.setText(String.valueOf(num1));
                    }

                    dotAllowed = true;
                    clearAll = false;
                    break;
                case R.id.iv_btn_clear:
                    // Clear also drops the pending operation, so an entry typed after it is added
                    // to 0 when completed.
                    symbol = "+";
                    if (display != null && !"".equals(display) && !"".equals(display.toString())) {


                        // Removes one character, or two when the entry ends in ".0", so a result
                        // "5.0" becomes "5" and a typed "1.0" becomes "1". A one-character entry
                        // becomes empty and the field shows "0".
                        String trimmed = display.toString().endsWith(".0") ? display.substring(0, display.length() - 2) : display.substring(0, display.length() - 1);
                        if ("".equals(trimmed)) {
                            display = new StringBuffer("");
                            resultText.setText("0");
                        } else {
                            display = new StringBuffer(trimmed);
                            resultText.setText(trimmed);
                        }

                        // Any press of clear resets both operands and the first-press flags, even
                        // when only one character was removed. A dot left in the entry stays its one.
                        num1 = 0.0;
                        num2 = 0.0;
                        dotAllowed = display.indexOf(".") < 0;
                        subt = false;
                        mult = false;
                        divt = false;
                        result = null;
                    } else {
                        // Clear with an empty entry resets everything. The digit keys empty the
                        // entry after "=" so that they land here.
                        display = new StringBuffer("");
                        num1 = 0.0;
                        num2 = 0.0;
                        dotAllowed = true;
                        subt = false;
                        mult = false;
                        divt = false;
                        result = null;
                        resultText.setText("0");
                    }
                    break;
                // Removes the window before stopping the service, both through this view's
                // context.
                case R.id.ll_exit_jisuanqi:
                    // 关闭悬浮窗计算器并停止服务
                    MyWindowManager.removeSmallWindow(getContext());
                    Intent intent = new Intent(getContext(), FloatCalculatorSerVice.class);
                    getContext().stopService(intent);

                    break;
                default:
                    break;
            }
        }

    }


    /**
     * Touches handled by a clickable child, such as a key, do not reach this method, so dragging
     * starts from parts of the window that do not consume touches.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // xInView and yInView are the finger's offset from the view's top-left corner. Keeping
            // it fixed for the whole drag keeps the same point of the window under the finger.
            case MotionEvent.ACTION_DOWN:
                // 手指按下时记录必要数据,纵坐标的值都需要减去状态栏高度
                xInView = event.getX();
                yInView = event.getY();
                xDownInScreen = event.getRawX();
                yDownInScreen = event.getRawY() - getStatusBarHeight();
                xInScreen = event.getRawX();
                yInScreen = event.getRawY() - getStatusBarHeight();
                break;
            case MotionEvent.ACTION_MOVE:
                xInScreen = event.getRawX();
                yInScreen = event.getRawY() - getStatusBarHeight();
                // 手指移动的时候更新小悬浮窗的位置
                int[] location = new int[2];
                this.getLocationOnScreen(location);
                x = location[0];
                y = location[1];
                updateViewPosition();
                break;
            default:
                break;
        }
        // Returning true for every action, ACTION_DOWN included, is what makes the following move
        // events arrive here. Up and cancel change nothing.
        return true;
    }

    /**
     * 用于获取状态栏的高度。
     *
     * @return 返回状态栏高度的像素值。
     */
    private int getStatusBarHeight() {
        // A height of 0 also means "not read yet", so after a failed lookup each call tries again.
        // The value is static and shared by all instances.
        if (statusBarHeight == 0) {
            try {
                // Reads the platform's internal status_bar_height dimension id by reflection and
                // converts it to pixels with this view's resources. Any exception leaves the
                // height 0, so touch positions are then not shifted.
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                Field field = c.getField("status_bar_height");
                int statusBarHeightId = (Integer) field.get(o);
                statusBarHeight = getResources().getDimensionPixelSize(statusBarHeightId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return statusBarHeight;
    }

    /**
     * Must be called with the window's layout parameters before the first drag, since
     * updateViewPosition writes into this object and passes it on.
     */
    public void setParams(WindowManager.LayoutParams params) {
        mParams = params;
    }

    /**
     * 更新小悬浮窗在屏幕中的位置。
     */
    private void updateViewPosition() {
        // The new origin is the finger's screen position minus its offset in the view. Example:
        // raw (300, 500), status bar 60 and touch at (40, 20) give x 260 and y 500 - 60 - 20 =
        // 420; the casts drop fractions.
        mParams.x = (int) (xInScreen - xInView);
        mParams.y = (int) (yInScreen - yInView);
        windowManager.updateViewLayout(this, mParams);
    }

}
