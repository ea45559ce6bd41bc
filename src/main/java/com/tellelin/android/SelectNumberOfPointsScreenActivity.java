package com.tellelin.android;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.tellelin.helpers.ApplicationManager;

import java.text.NumberFormat;
import java.text.ParseException;

/*******************************************************************************
 * Implementation of the "Select Number Of Points Screen" in the application.
 ******************************************************************************/
public class SelectNumberOfPointsScreenActivity extends GenericScreen {

    String mMessage = "";
    Integer numberOfPoints = 0;
    Float mMoneyToPoints = null;

    /*******************************************************************************
     * Inherited method allowing the updating of current activity while it is still
     * in the memory ready to be seen by the user.
     ******************************************************************************/
    @Override
    public void onResume(){
        super.onResume();
        // Only a QR Code offer goes back to the card, which opens the QR scan. Other stamp types
        // reach the branch below, which opens Stamp Mate with the points typed here.
        if(ApplicationManager.getInstance().getAlternativeScan() && "QR Code".equals(ApplicationManager.getInstance().getSelectedStampType()))
        {
            this.finish();
            return;
        }
        // A zero value closes the screen, but there is no return, so the rest of this method still
        // runs.
        if(ApplicationManager.getInstance().getCameFromStampScreen() == 0)
        {
            this.finish();
        }
        if (ApplicationManager.getInstance().getAlternativeScan())
        {
            ApplicationManager.getInstance().setAlternativeScan(false);
            if (ApplicationManager.getInstance().getSelectedStampType().equals("QR Code")){

            }
            else
            {
                moveToStampMateScreen();
            }
            return;
        }

    }

    /*******************************************************************************
     * Overridden method, prepares the settings needed for the current screen and
     * the behavior of its UI components.
     ******************************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_number_of_points_screen);
        setAmountTextFieldFocused();
        hideValidateButton();
        // The ratio is read once when the screen is created, and every later points calculation
        // uses this value.
        mMoneyToPoints = ApplicationManager.getInstance().getSelectedOfferVenuePointsToDollarsRatio();

        TextView currencyLabel = (TextView) findViewById(R.id.currencyLabel);
        currencyLabel.setText(ApplicationManager.getInstance().getSelectedOfferCurrency());

        final EditText amountText = (EditText) findViewById(R.id.amountTextField);
        amountText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                TextView totalText = (TextView) findViewById(R.id.pointsLabel);

                // Check that the input can be parsed
                try {
                    // This parse only checks the text. Text that cannot be parsed is replaced by
                    // an empty value, which becomes "0" below and formats back to an empty field.
                    NumberFormat nf = NumberFormat.getInstance();
                    nf.parse(s.toString()).doubleValue();
                } catch (Exception ex) {
                    s = "";
                }

                // Format as if typed
                if (s.length() == 0) {
                    s = "0";
                }

                CharSequence newSequence;

                // When count is greater than before, characters were added, so the digits shift
                // left (divisor 100). Otherwise a character was deleted, so they shift right
                // (divisor 10000).
                if (before < count) {
                    newSequence = formatTextLikeCashRegister(s.toString(), 100);
                } else {
                    newSequence = formatTextLikeCashRegister(s.toString(), 10000);
                }

                // Display Suggestion
                amountText.removeTextChangedListener(this);
                // The listener is removed around setText because setText would otherwise call
                // onTextChanged again for its own edit.
                amountText.setText(newSequence);
                // The cursor is kept at the end so the next digit is always appended.
                amountText.setSelection(newSequence.length());
                amountText.addTextChangedListener(this);

                // Display Points
                Integer points = calculatePoints(newSequence.toString());
                totalText.setText(points.toString());
                numberOfPoints = points;
                // The validate button appears only when the entry is worth at least one point.
                if(numberOfPoints == 0){
                    hideValidateButton();
                }else{
                    showValidateButton();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /*******************************************************************************
     * Method used to format the input from user to a currency used by the program.
     ******************************************************************************/
    String formatTextLikeCashRegister(String input, int divisor) {

        Double amount;
        NumberFormat nf = NumberFormat.getInstance();
        try {
            amount = nf.parse(input).doubleValue();
        } catch (ParseException e) {
            e.printStackTrace();
            amount = null;
        }

        // Text with more than one character is multiplied by 1000 first. For example, typing "5"
        // after "0.01" gives "0.015", then 15 / 100 = "0.15". Deleting the last digit of "0.15"
        // gives "0.1", then 100 / 10000 = "0.01". A single character is only divided, so "5"
        // becomes "0.05".
        if (input.length() > 1) {
            amount = amount * 1000;
        }

        Double amountToDivide = amount / divisor;

        // A zero amount returns an empty string, so the field is cleared rather than showing
        // "0.00".
        if (amountToDivide == 0) {
            return "";
        } else {
            return String.format("%.2f", amountToDivide);
        }
    }

    /*******************************************************************************
     * Method used to calculate program points.
     ******************************************************************************/
    Integer calculatePoints(String input) {

        // An empty field is worth zero points.
        if (input.equals(""))
            return 0;

        try {
            double amount = 0;
            NumberFormat nf = NumberFormat.getInstance();
            try {
                amount = nf.parse(input).doubleValue();
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Points are rounded down. For example, 12.50 at a ratio of 2 gives 25, and 0.15 at a
            // ratio of 3 gives 0. A null ratio throws when unboxed, is caught below, and yields 0.
            double points = amount * mMoneyToPoints;
            return (int) Math.floor(points);

        } catch (Exception ex) {
            // If there is an error, display none
            return 0;
        }

    }

    /*******************************************************************************
     * Method used to focus the amount text field and show the soft keyboard.
     ******************************************************************************/
    void setAmountTextFieldFocused() {
        // Focus on the amount text field
        EditText amountTextField = (EditText) findViewById(R.id.amountTextField);
        // The soft keyboard is forced visible only when the field actually takes focus.
        if (amountTextField.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    void hideValidateButton() {
        TextView validateButton = (TextView) findViewById(R.id.validateButton);
        validateButton.setVisibility(View.INVISIBLE);
    }

    void showValidateButton() {
        TextView validateButton = (TextView) findViewById(R.id.validateButton);
        validateButton.setVisibility(View.VISIBLE);
    }

    /*******************************************************************************
     * Method used to move to the "Stamp Mate Screen" from the current activity.
     * Every button and function that needs to make this transition references
     * this method.
     ******************************************************************************/
    private void moveToStampMateScreen() {
        Intent intent = new Intent(this, StampMateScreenActivity.class);
        intent.putExtra("screen_type", "Points");
        // The points are passed as a String extra, not as a number.
        intent.putExtra("number_of_points", numberOfPoints.toString());
        this.startActivity(intent);
    }

    /*******************************************************************************
     * Method used to move to the "Beacon Screen" from the current activity.
     * Every button and function that needs to make this transition references
     * this method.
     ******************************************************************************/
    private void moveToBeaconScreen() {
        Intent intent = new Intent(this, BeaconScreenActivity.class);
        // Unlike the stamp mate path, this path passes the offer details through the shared offer
        // type instead of intent extras.
        ApplicationManager.getInstance().getOfferType().setTypeOfOffer("points");
        ApplicationManager.getInstance().getOfferType().setScreenType("Points");
        ApplicationManager.getInstance().getOfferType().setNumberOfPoints(numberOfPoints.toString());
        this.startActivity(intent);
    }

    /*******************************************************************************
     * Handler for the "validateButtonClicked" decision from the user.
     * Method used to estabilish the right screen where to go when text button
     * called validate is clicked.
     ******************************************************************************/
    public void validateButtonClicked(View v) {
        // The beacon path is taken only when the option is exactly "YES". Any other value goes to
        // the stamp mate screen.
        if(ApplicationManager.getInstance().getOfferHasBeaconOption().equals("YES"))
        {
            this.moveToBeaconScreen();
        }
        else
        {
            this.moveToStampMateScreen();
        }

    }

}
