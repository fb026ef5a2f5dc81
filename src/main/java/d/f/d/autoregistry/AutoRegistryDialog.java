/*
 * Builds and runs a sign-up dialog that cannot be canceled by the user. The constructor inflates
 * and styles the fixed layout and wires the submit and close buttons. populateFields adds the
 * configured text, date, spinner and checkbox controls and records each one in fieldViews. A
 * submit click validates every registered view and shows all problems in one message; if there are
 * none, it calls submitData, which turns the views into a ProfileInfo plus consent and interest
 * key lists for the listener. populateFields reads registryTexts, which the constructor never
 * assigns, so callers must set it first, and populateFields must run before the submit button is
 * used because the click handler iterates fieldViews.
 */
package d.f.d.autoregistry;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatSpinner;

import common.util.AppUtils;

import com.app.core.R;
import app.StringIds;
import com.app.core.autoregistry.type.FieldType;
import com.app.core.autoregistry.type.RegistrationType;
import app.model.AccountManager;
import app.model.AppSettings;
import com.app.core.model.FormField;
import app.model.ProfileInfo;
import com.app.core.model.SpinnerField;
import com.app.core.model.TextField;
import app.util.FontProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.SortedMap;

public class AutoRegistryDialog {

    /**
     * STANDARD adds a required password field and also copies the username into the login on
     * submit; other types hide the password controls.
     */
    public RegistrationType registrationType;
    /**
     * Optional existing profile, used only to prefill username, name, last name, email and phone;
     * null skips prefilling.
     */
    public ProfileInfo userData;
    public Context context;
    public AppSettings settings;

    public TextView privacyPolicyTitle;
    public WebView privacyPolicyWebView;
    public EditText usernameField;
    public EditText passwordField;
    public TextView passwordLabel;
    public LinearLayout dynamicFieldsContainer;
    public AppCompatCheckBox gdprCheckBox;

    public AlertDialog dialog;

    /**
     * Taken from the constructor's context by a cast, so that context must implement
     * RegistrationListener or construction throws ClassCastException.
     */
    public RegistrationListener listener;

    public interface RegistrationListener {
        /**
         * submitData passes whether the privacy-policy and use-policy boxes were ticked as the two
         * booleans; consents holds the keys of other ticked checkboxes, and interests holds the
         * option keys, as strings, of the chosen spinner entries.
         */
        void onSubmit(ProfileInfo profileInfo, boolean requiresGdprConsent, boolean userDataConsentOk, ArrayList<String> consents, ArrayList<String> interests);

    }

    public TextView userDataPrivacyTitle;
    public WebView userDataWebView;
    public AppCompatCheckBox userDataCheckBox;

    /**
     * Every validated control, keyed by its form field; created in populateFields and null before
     * it. As a HashMap its iteration order is unspecified, so error lines and list entries need
     * not follow on-screen order.
     */
    public HashMap<FormField, View> fieldViews;
    /**
     * Set only by the date picker; submitData reads it for the birthday key, whose text is also
     * filled only by the picker.
     */
    public Date birthdate;
    /**
     * Its two policy flags decide whether each policy panel is shown, registered as a required
     * checkbox and checked again on submit.
     */
    public AccountManager gdprConfig;
    /**
     * Source of the policy texts and of the personal-data, spinner and checkbox field lists read
     * by populateFields.
     */
    public AccountManager registryTexts;
    public LinearLayout checkboxContainer;

    public View privacyContainer;
    public View userDataContainer;

    /**
     * Starts as the gray resource but becomes the main color when settings exist; used for the
     * header, the text of valid fields and spinner borders.
     */
    public int grayColor;
    public int errorColor;

    public ColorStateList enabledTint;
    public ColorStateList errorTint;
    public ColorStateList checkedTint;

    public AutoRegistryDialog(Context context, RegistrationType registrationType, ProfileInfo userData) {
        this.registrationType = registrationType;
        this.userData = userData;
        this.context = context;
        listener = (RegistrationListener) context;
        settings = AppSettings.getInstance();
        gdprConfig = AccountManager.getSession();
        grayColor = context.getResources().getColor(R.color.gray);
        errorColor = context.getResources().getColor(R.color.colorError);
        if(settings != null){
            grayColor= settings.getMainColor();
        }

        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_auto_registry,null);
        TextView title = dialogView.findViewById(R.id.tv_dialog_registry_title);
        dynamicFieldsContainer = dialogView.findViewById(R.id.container_dinamic_personal_data);
        TextView txtUsernameTitle = dialogView.findViewById(R.id.tv_autoregistry_usename);
        privacyPolicyTitle = dialogView.findViewById(R.id.tv_autoregistry_privacy_policy_title);
        userDataPrivacyTitle = dialogView.findViewById(R.id.tv_autoregistry_privacy_policy_title_user_data);
        usernameField = dialogView.findViewById(R.id.et_autoregistry_usename);
        passwordLabel = dialogView.findViewById(R.id.tv_autoregistry_password);
        passwordField = dialogView.findViewById(R.id.et_autoregistry_password);
        privacyPolicyWebView = dialogView.findViewById(R.id.wv_dialog_autoregistry);
        userDataWebView = dialogView.findViewById(R.id.wv_dialog_autoregistry_user_data);
        privacyPolicyWebView.setLayerType(View.LAYER_TYPE_NONE, null);
        userDataWebView.setLayerType(View.LAYER_TYPE_NONE, null);

        gdprCheckBox = dialogView.findViewById(R.id.check_gdpr);
        userDataCheckBox = dialogView.findViewById(R.id.check_gdpr_user_data);
        checkboxContainer = dialogView.findViewById(R.id.container_dinamic_checkboxes);

        View tvTitleContainer = dialogView.findViewById(R.id.container_title);
        privacyContainer = dialogView.findViewById(R.id.container_webView);
        userDataContainer = dialogView.findViewById(R.id.container_webView_user_data);
        Button txtTitle = dialogView.findViewById(R.id.tv_dialog_legal_accept);
        ImageView imgClose = dialogView.findViewById(R.id.img_dialog_close);

        tvTitleContainer.setBackgroundColor(grayColor);
        title.setTypeface(FontProvider.getInstance().textTypeface);
        title.setBackgroundColor(grayColor);
        title.setTextColor(settings.getMainTextColor());

        title.setText(AppUtils.translate(StringIds.TR_CREAR_CUENTA));
        txtUsernameTitle.setTypeface(FontProvider.getInstance().labelTypeface);
        txtUsernameTitle.setTextColor(Color.BLACK);
        txtUsernameTitle.setText(AppUtils.translate(StringIds.TR_USERNAME)+" *");

        usernameField.setTypeface(FontProvider.getInstance().textTypeface);
        AppUtils.tintEditText(usernameField,settings.getSecondaryColor(),settings.getMainColor());

        // A ColorStateList uses the first state set that matches: unchecked boxes get the gray
        // resource, checked ones the main color.
        checkedTint = new ColorStateList(new int[][]{ new int[] { -android.R.attr.state_checked}, new int[] { android.R.attr.state_checked} }, new int[] { context.getResources().getColor(R.color.colorGray), settings.getMainColor()});
        // Every entry maps to the main color, so this tint is the same in any state; errorTint
        // below does the same with the error color.
        enabledTint = new ColorStateList(new int[][]{ new int[] { android.R.attr.state_enabled}, new int[] { -android.R.attr.state_enabled}, new int[] {-android.R.attr.state_checked}, new int[] { android.R.attr.state_pressed} }, new int[] { settings.getMainColor(), settings.getMainColor(),settings.getMainColor(), settings.getMainColor()});
        errorTint = new ColorStateList(new int[][]{new int[] { android.R.attr.state_enabled}, new int[] { -android.R.attr.state_enabled}, new int[] {-android.R.attr.state_checked}, new int[] { android.R.attr.state_pressed} }, new int[] { errorColor, errorColor, errorColor, errorColor});

        // Only styling happens here; populateFields fills in the policy text and registers the
        // checkbox.
        if(gdprConfig.isPrivacyPolicyEnabled()){
            privacyPolicyTitle.setTypeface(FontProvider.getInstance().labelTypeface);
            privacyPolicyTitle.setTextColor(Color.BLACK);
            gdprCheckBox.setTypeface(FontProvider.getInstance().textTypeface);
            gdprCheckBox.setTextColor(Color.BLACK);
            // Button tint lists need API 21 or later; older devices keep the default checkbox
            // colors.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                gdprCheckBox.setButtonTintList(checkedTint);
            }
        }

        if(gdprConfig.isUsePolicyEnabled()){
            userDataPrivacyTitle.setTypeface(FontProvider.getInstance().labelTypeface);
            userDataPrivacyTitle.setTextColor(Color.BLACK);
            userDataCheckBox.setTypeface(FontProvider.getInstance().textTypeface);
            userDataCheckBox.setTextColor(Color.BLACK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                userDataCheckBox.setButtonTintList(checkedTint);
            }

        }

        txtTitle.setTypeface(FontProvider.getInstance().textTypeface);
        txtTitle.setText(AppUtils.translate(StringIds.TR_CREAR_NUEVA_CUENTA));
        txtTitle.setBackground(AppUtils.roundedBackground(settings.getMainColor(),10,300));
        txtTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Collects every problem found into one message, so the user sees all issues at
                // once.
                StringBuilder errorMessage = new StringBuilder();
                boolean valid = true;
                boolean requiredFieldsError = false;
                for(FormField field : fieldViews.keySet()) {
                    View fieldView = fieldViews.get(field);
                    int textColor = grayColor;
                    ColorStateList colorState = checkedTint;
                    // These are format errors only: a non-empty password failing the AppUtils
                    // rules, a username containing a space, or a malformed email turns the field
                    // red. Empty required fields are not recolored here.
                    if(field.type.equals(FieldType.PASSWORD) && !isFieldEmpty(fieldView) && !isValidPassword((EditText) fieldView) ||
                            field.key.equals("username") && !isFieldEmpty(fieldView) && ((EditText) fieldView).getText().toString().contains(" ") ||
                            field.key.equals("email") && !isFieldEmpty(fieldView) && !AppUtils.isValidEmail(((EditText)fieldView).getText().toString())){
                        textColor = errorColor;
                        colorState = errorTint;
                    }else {
                        // Valid checkboxes return to black text; other valid fields use grayColor.
                        if(fieldView instanceof CheckBox){
                            textColor = Color.BLACK;
                        }
                    }
                    applyFieldColors(fieldView, textColor,colorState);
                    // The required-fields line is added once. Later empty required fields fall
                    // into the else chain, where every check needs non-empty text, so they add
                    // nothing. An unticked policy box is also a required field, so it yields this
                    // line plus its own policy line below. Example: an empty username and a
                    // malformed email give two lines, in map order.
                    if(field.required && isFieldEmpty(fieldView) && !requiredFieldsError){
                        valid = false;
                        errorMessage.append("\n\n- ");
                        errorMessage.append(AppUtils.translate(StringIds.TR_DEBES_RELLENAR_LOS_CAMPOS_MARCADOS));
                        requiredFieldsError = true;
                    }else{
                        if(field.type.equals(FieldType.PASSWORD) && !isFieldEmpty(fieldView) && !isValidPassword((EditText) fieldView) ) {
                            valid = false;
                            errorMessage.append("\n\n- ");
                            errorMessage.append(AppUtils.translate(StringIds.TR_CONTRASENA));
                            errorMessage.append(": ");
                            errorMessage.append(AppUtils.translate(StringIds.TR_REQUISITOS_CONTRASENYA));
                        }else{
                            if(field.key.equals("username") && !isFieldEmpty(fieldView) && ((EditText)fieldView).getText().toString().contains(" ")){
                                valid = false;
                                errorMessage.append("\n\n- ");
                                errorMessage.append(AppUtils.translate(StringIds.TR_DEBE_INTRODUCIR_UN_USUARIO_CORRECTO));
                            }else{
                                if(field.key.equals("email") && !isFieldEmpty(fieldView) && !AppUtils.isValidEmail(((EditText)fieldView).getText().toString())){
                                    valid = false;
                                    errorMessage.append("\n\n- ");
                                    errorMessage.append(AppUtils.translate(StringIds.TR_DEBE_INTRODUCIR_UN_EMAIL_CORRECTO));
                                }
                            }
                        }
                    }

                }

                // The policy checks run after the loop, whatever the field results were.
                if(gdprConfig.isPrivacyPolicyEnabled() && !gdprCheckBox.isChecked()){
                    valid = false;
                    errorMessage.append("\n\n- ");
                    errorMessage.append(AppUtils.translate(StringIds.TR_ACEPTAR_POLITICA));
                }

                if(gdprConfig.isUsePolicyEnabled() && !userDataCheckBox.isChecked()){
                    valid = false;
                    errorMessage.append("\n\n- ");
                    errorMessage.append(AppUtils.translate(StringIds.TR_ACEPTAR_POLITICA_DE_USO));
                }
                // Any appended line blocks submission and is shown through AppUtils.showMessage.
                if(errorMessage.length() > 0){
                    AppUtils.showMessage(AutoRegistryDialog.this.context,errorMessage.toString());
                    valid = false;
                }

                // The handler leaves the dialog open after submitting.
                if(valid && listener != null){
                    submitData();
                }
            }
        });
        txtTitle.setTextColor(settings.getMainTextColor());


        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without validating or notifying the listener.
                dialog.dismiss();
            }
        });


        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        builder.setView(dialogView);
        dialog = builder.create();
        // With setCancelable(false) as well, neither outside touches nor the back button can close
        // the dialog, which leaves the close icon or code as the way out.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        if (dialog.getWindow() != null) {
            // FLAG_SECURE blocks screenshots and screen recording of the form, including the
            // password field.
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

    }

    /**
     * Branch order matters: AppCompatCheckBox and EditText are both TextView subclasses, so they
     * are tested before the plain TextView branch, which serves the birthdate view. Spinners take
     * only the tint and ignore textColor.
     */
    public final void applyFieldColors(View fieldView, int textColor, ColorStateList colorState) {
        if(fieldView instanceof AppCompatCheckBox){
            ((AppCompatCheckBox)fieldView).setTextColor(textColor);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                ((AppCompatCheckBox)fieldView).setButtonTintList(colorState);
            }

        }else{
            if(fieldView instanceof AppCompatSpinner){
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    ((AppCompatSpinner)fieldView).setBackgroundTintList(colorState);
                }
                ((AppCompatSpinner)fieldView).invalidate();
            }else{
                if(fieldView instanceof EditText){
                    ((EditText)fieldView).setTextColor(textColor);
                    AppUtils.tintEditText((EditText)fieldView,textColor,textColor);
                }else{
                    if(fieldView instanceof TextView){
                        // The birthdate view's background is tinted along with its text.
                        Drawable background = fieldView.getBackground();
                        AppUtils.tint(background,textColor);
                        ((TextView)fieldView).setTextColor(textColor);
                    }
                }
            }
        }
    }

    // A field counts as empty when it has no text, its spinner still shows the "select" entry, or its checkbox is unchecked
    public final boolean isFieldEmpty(View fieldView) {
        boolean error = false;
        String selectStr = AppUtils.translate(StringIds.TR_SELECCIONA);
        int selectLength = selectStr.length();
        // Checkboxes and EditTexts are TextViews too, so any of them with empty text counts as
        // empty here; a checkbox with a label falls through to the checked test.
        if(fieldView instanceof EditText && AppUtils.isEmpty(((EditText)fieldView).getText().toString()) || fieldView instanceof TextView && AppUtils.isEmpty(((TextView)fieldView).getText().toString())){
            error = true;
        }else{
            // Compares against the translated select label minus its last two characters, so the
            // label must be at least two characters long or substring throws. Example: a
            // ten-character label is matched by its first eight characters anywhere in the
            // selected item, which must be a String.
            if(fieldView instanceof AppCompatSpinner && ((String)((AppCompatSpinner) fieldView).getSelectedItem()).contains(AppUtils.translate(StringIds.TR_SELECCIONA).substring(0, selectLength-2))){
                error = true;
            }else{
                if(fieldView instanceof AppCompatCheckBox && !((AppCompatCheckBox) fieldView).isChecked()){
                    error = true;
                }
            }
        }
        return error;
    }

    /**
     * The password rules live entirely in AppUtils.isValidPassword; this method only extracts the
     * text.
     */
    public final boolean isValidPassword(EditText fieldView) {
        return AppUtils.isValidPassword(fieldView.getText().toString());
    }

    /**
     * Reached only after validation passes. Each registered view is read once and empty ones are
     * skipped, so blank optional fields leave their ProfileInfo values unset.
     */
    public final void submitData() {
        ProfileInfo profileInfo = new ProfileInfo();
        ArrayList<String> consents = new ArrayList<>();
        ArrayList<String> interests = new ArrayList<>();
        boolean privacyPolicy = false;
        boolean usePolicy = false;
        for (FormField field : fieldViews.keySet()) {
            View fieldView = fieldViews.get(field);
            // Checkboxes are handled before the TextView branch because AppCompatCheckBox is
            // itself a TextView.
            if(!isFieldEmpty(fieldView) && fieldView instanceof AppCompatCheckBox){
                if(field.key.equals("privacy_policy")){ //La política de privacidad no se envía en los consents
                    if(((AppCompatCheckBox) fieldView).isChecked()){
                        privacyPolicy = true;
                    }
                }else{
                    if(field.key.equals("use_policy")){ //El consentimiento sobre el uso de datos personales no se envía en los consents (pero se tiene en cuenta en el formulario en este caso al ser un campo requerido)
                        if(((AppCompatCheckBox) fieldView).isChecked()){
                            usePolicy = true;
                        }
                    }else{
                        if(((AppCompatCheckBox) fieldView).isChecked()){
                            consents.add(field.key);
                        }
                    }
                }
            }else{
                // Maps the selected text back to option keys by value; if several options share
                // that text, every matching key is added.
                if(!isFieldEmpty(fieldView) && fieldView instanceof AppCompatSpinner){
                    SpinnerField spinnerField = (SpinnerField) field;
                    SortedMap<Long,String> spinnerFieldOptions = spinnerField.options;
                    for (Long key : spinnerFieldOptions.keySet()) {
                        String value = spinnerFieldOptions.get(key);
                        if(value.equals(((AppCompatSpinner) fieldView).getSelectedItem())){
                                interests.add(key.toString());
                        }
                    }
                }else{
                    // Covers the EditTexts and the birthdate TextView; keys not listed in the
                    // switch are ignored.
                    if(!isFieldEmpty(fieldView) && fieldView instanceof TextView){
                        String fieldText = ((TextView) fieldView).getText().toString();
                        switch (field.key){
                            case "name":
                                profileInfo.setName(fieldText);
                                break;
                            case "last_name":
                                profileInfo.setLastName(fieldText);
                                break;
                            case "email":
                                profileInfo.setEmail(fieldText);
                                break;
                            case "telephone":
                                profileInfo.setPhone(fieldText);
                                break;
                            case "birthday":
                                // Converts milliseconds to whole seconds, e.g. 1,000,000,000,500
                                // ms becomes 1,000,000,000; the time of day set by the picker
                                // stays in the value.
                                Long timestamp = birthdate.getTime()/1000;
                                profileInfo.values.put(profileInfo.keys.birthday, timestamp);
                                break;
                            case "username":
                                profileInfo.setUsername(fieldText);
                                // Only STANDARD registration also uses the username as the login.
                                if(registrationType.equals(RegistrationType.STANDARD)){
                                    profileInfo.setLogin(fieldText);
                                }
                                break;
                            case "password":
                                profileInfo.setPassword(fieldText);
                                break;
                        }
                    }
                }
            }
        }
        listener.onSubmit(profileInfo,privacyPolicy, usePolicy, consents,interests);
    }

    public void populateFields() {
        fieldViews = new HashMap<>();
        // The username field is always registered as required, so its key drives the space check
        // on submit and the username mapping in submitData.
        FormField usernameFormField = new FormField();
        usernameFormField.key = "username";
        usernameFormField.required = true;
        usernameFormField.type = FieldType.PERSONAL_DATA;

        fieldViews.put(usernameFormField, usernameField);
        if(userData != null && !AppUtils.isEmpty(userData.getUsername())){
            usernameField.setText(userData.getUsername());
        }
        // Only STANDARD registration shows and registers the password; otherwise its label and
        // input are hidden and never validated.
        if(registrationType.equals(RegistrationType.STANDARD)){
            passwordLabel.setTypeface(FontProvider.getInstance().labelTypeface);
            passwordLabel.setTextColor(Color.BLACK);
            passwordLabel.setText(AppUtils.translate(StringIds.TR_CONTRASENA)+" *");

            passwordField.setTypeface(FontProvider.getInstance().textTypeface);
            AppUtils.tintEditText(passwordField,settings.getSecondaryColor(),settings.getMainColor());

            FormField passwordFormField = new FormField();
            passwordFormField.key = "password";
            passwordFormField.required = true;
            passwordFormField.type = FieldType.PASSWORD;
            fieldViews.put(passwordFormField, passwordField);
        }else{
            passwordLabel.setVisibility(View.GONE);
            passwordField.setVisibility(View.GONE);
        }

        if(gdprConfig.isPrivacyPolicyEnabled()) {
            // The leading asterisk marks the box as required, matching the required flag set
            // below.
            gdprCheckBox.setText ("* "+(String) registryTexts.values.get(registryTexts.keys.privacyPolicyCheckText));
            privacyPolicyTitle.setText((String) registryTexts.values.get(registryTexts.keys.privacyPolicyTitle));
            // The policy HTML comes from registryTexts and is loaded as UTF-8 text with a null
            // base URL.
            privacyPolicyWebView.getSettings().setDefaultTextEncodingName("utf-8");
            privacyPolicyWebView.loadDataWithBaseURL (null, (String) registryTexts.values.get(registryTexts.keys.privacyPolicyContent), "text/html", "utf-8", null);

            AppUtils.tint(privacyContainer.getBackground(),settings.getMainColor());
            FormField gdprFormField = new FormField();
            // submitData looks for this key to set the privacy flag instead of adding a consent.
            gdprFormField.key = "privacy_policy";
            gdprFormField.type = FieldType.CHECKBOX;
            gdprFormField.required = true;
            privacyContainer.setVisibility(View.VISIBLE);
            fieldViews.put(gdprFormField, gdprCheckBox);
        }else{
            privacyContainer.setVisibility(View.GONE);
            privacyPolicyWebView.setVisibility(View.GONE);
            gdprCheckBox.setVisibility(View.GONE);
            privacyPolicyTitle.setVisibility(View.GONE);
        }

        // Follows the same pattern as the privacy panel, under the use_policy key, which
        // submitData also keeps out of consents.
        if(gdprConfig.isUsePolicyEnabled()) {
            userDataCheckBox.setText (String.format("* %s",(String) registryTexts.values.get(registryTexts.keys.usePolicyCheckText)));
            userDataPrivacyTitle.setText((String) registryTexts.values.get(registryTexts.keys.usePolicyTitle));
            userDataWebView.getSettings().setDefaultTextEncodingName("utf-8");
            userDataWebView.loadDataWithBaseURL (null, (String) registryTexts.values.get(registryTexts.keys.usePolicyContent), "text/html", "utf-8", null);

            AppUtils.tint(userDataContainer.getBackground(),settings.getMainColor());
            FormField usePolicyFormField = new FormField();
            usePolicyFormField.key = "use_policy";
            usePolicyFormField.type = FieldType.CHECKBOX;
            usePolicyFormField.required = true;
            userDataContainer.setVisibility(View.VISIBLE);
            fieldViews.put(usePolicyFormField, userDataCheckBox);
        }else{
            userDataContainer.setVisibility(View.GONE);
            userDataWebView.setVisibility(View.GONE);
            userDataCheckBox.setVisibility(View.GONE);
            userDataPrivacyTitle.setVisibility(View.GONE);
        }

        // Text, date and spinner fields go into one list so that sorting by order interleaves
        // them.
        ArrayList<FormField> personalDataFields = new ArrayList<>();
        if(registryTexts.personalDataFields != null) {
            personalDataFields.addAll(registryTexts.personalDataFields);
        }
        if(registryTexts.spinnerFields != null) {
            personalDataFields.addAll(registryTexts.spinnerFields);
        }
        Collections.sort(personalDataFields, new FieldOrderComparator(this));
        // position is the next child index in dynamicFieldsContainer. Each label and each control
        // take one slot, so two fields fill slots 0 to 3, ahead of any views the layout already
        // holds.
        int position = 0;
        for(int i = 0; i <  personalDataFields.size(); i++) {
            FormField formField = personalDataFields.get(i);
            View rowView = LayoutInflater.from(context).inflate(R.layout.layout_autoregistry_text, null);
            TextView t = (TextView)rowView;
            t.setText (String.format("%s%s",formField.label,formField.required ? " *" : ""));
            t.setTypeface(FontProvider.getInstance().labelTypeface);
            t.setTextColor(Color.BLACK);
            dynamicFieldsContainer.addView(rowView,position++);
            // Dispatch uses the enum's declaration order: 0 builds a text input, 1 a date view and
            // 2 a spinner, while any other ordinal gets a label and no registered control.
            // Reordering FieldType changes which control appears.
            int fieldView = formField.type.ordinal();
            switch (fieldView){
                case 0:
                    View vi = LayoutInflater.from(context).inflate(R.layout.layout_autoregistry_edittext, null);
                    EditText editText = (EditText)vi;
                    editText.setTextColor(Color.BLACK);
                    editText.setTag(formField.key);
                    editText.setTypeface(FontProvider.getInstance().textTypeface);
                    AppUtils.tintEditText(editText, AppSettings.getInstance().getSecondaryColor(),AppSettings.getInstance().getMainColor());
                    dynamicFieldsContainer.addView(vi,position++);
                    fieldViews.put(formField, editText);
                    // Phone and email keys get matching keyboards; other text fields keep the
                    // layout's input type.
                    if(formField.key.equals("telephone")){
                        editText.setInputType(InputType.TYPE_CLASS_PHONE);
                    }else{
                        if(formField.key.equals("email")){
                            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                        }
                    }
                    // Prefills only the four known keys, and only with non-empty stored values.
                    if(userData != null){
                        String text = null;
                        switch (formField.key){
                            case "telephone":
                                text = userData.getPhone();
                                break;
                            case "name":
                                text = userData.getName();
                                break;
                            case "last_name":
                                text = userData.getLastName();
                                break;
                            case "email":
                                text = userData.getEmail();
                                break;
                        }
                        if(!AppUtils.isEmpty(text)){
                            editText.setText(text);
                        }
                    }

                    break;
                case 1:
                    // Its text is set only by the picker, so non-empty text means birthdate has
                    // been assigned.
                    TextView birthdateField = (TextView) LayoutInflater.from(context).inflate(R.layout.layout_autoregistry_birthdate, null);
                    birthdateField.setTypeface(FontProvider.getInstance().textTypeface);
                    birthdateField.setTextColor(Color.BLACK);
                    birthdateField.setTag(formField.key);
                    AppUtils.tint(birthdateField.getBackground(), settings.getMainColor());
                    birthdateField.setOnClickListener(new BirthdateClickListener(this, birthdateField));
                    dynamicFieldsContainer.addView(birthdateField,position++);
                    fieldViews.put(formField, birthdateField);

                    break;
                case 2:
                    View vi2 = LayoutInflater.from(context).inflate(R.layout.layout_autoregistry_spinner, null);
                    AppCompatSpinner spinner = vi2.findViewById(R.id.content_bs_spinner);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                        spinner.setBackgroundTintList(enabledTint);
                    }
                    spinner.setTag(formField.key);

                    // A field with the spinner ordinal must be a SpinnerField, or the cast throws.
                    SpinnerField formSpinnerField = (SpinnerField) formField;
                    SortedMap<Long,String> items = formSpinnerField.options;

                    if(items.size() > 0) {
                        // Entries follow the SortedMap's ascending key order, and the spinner
                        // initially shows the first entry, the one with the lowest key.
                        ArrayList<String> data = new ArrayList<>(items.values());
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, data);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinner.setAdapter(adapter);

                        // mutate() gives this view its own drawable copy, so the stroke change
                        // does not reach other views sharing the same background resource.
                        GradientDrawable border = (GradientDrawable) vi2.getBackground().mutate();
                        border.setStroke(2, grayColor);
                        border.invalidateSelf();
                        vi2.invalidate();

                        dynamicFieldsContainer.addView(vi2,position++);
                        fieldViews.put(formField, spinner);

                    }else{
                        // A spinner with no options is dropped: its label comes out and position
                        // steps back, so the next label reuses that slot and the field is never
                        // validated or submitted.
                        dynamicFieldsContainer.removeView(rowView);
                        position--;
                    }
                    break;
            }
            // Views inflated without a parent receive LinearLayout params when added to the
            // container, which this cast relies on; labels get 10dp above and 5dp below.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) rowView.getLayoutParams();
            ((LinearLayout.LayoutParams) params).setMargins(0, AppUtils.dpToPx(context,10),0,AppUtils.dpToPx(context,5));
            t.setLayoutParams(params);
        }

        // Each checkbox field must be a TextField, whose text becomes the label. The boxes are
        // inserted in sorted order at the top of checkboxContainer, and each ticked box adds its
        // key to consents.
        ArrayList<FormField> checkboxFields = new ArrayList<>(registryTexts.checkboxFields);
        Collections.sort(checkboxFields,new FieldOrderComparator(this));
        for(int i = 0; i <  checkboxFields.size(); i++) {
            FormField checkboxField = checkboxFields.get(i);
            AppCompatCheckBox checkBox = (AppCompatCheckBox) LayoutInflater.from(context).inflate(R.layout.layout_autoregistry_checkbox, null);
            checkBox.setTypeface(FontProvider.getInstance().textTypeface);
            checkBox.setTextColor(Color.BLACK);
            checkBox.setText(String.format("%s%s",checkboxField.required ? "* ":"",((TextField)checkboxField).text));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                checkBox.setButtonTintList(checkedTint);
            }
            checkboxContainer.addView(checkBox,i);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) checkBox.getLayoutParams();
            ((LinearLayout.LayoutParams) params).setMargins(0, AppUtils.dpToPx(context,5),0,0);
            checkBox.setLayoutParams(params);
            fieldViews.put(checkboxField, checkBox);
        }
    }

    /**
     * Opens on today's date; the chosen date is written to the field as dd/MM/yyyy and stored in
     * birthdate.
     */
    public final void showBirthdatePicker(final TextView field) {
        Calendar calendar = Calendar.getInstance();
        int month = calendar.get(Calendar.MONTH);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        int year = calendar.get(Calendar.YEAR);
        DatePickerDialog picker = new DatePickerDialog(context, R.style.DatePickerTheme, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {


                String day = (dayOfMonth < 10 ? "0" + dayOfMonth : String.valueOf(dayOfMonth));
                // The picker's month is zero-based: March arrives as 2, is shown as 03 and goes
                // back to the calendar as 2. Example: 5 March 2001 becomes 05/03/2001.
                monthOfYear += 1;
                String month = (monthOfYear < 10 ? "0" + monthOfYear : String.valueOf(monthOfYear));
                field.setText(day+"/"+month+"/"+year);
                // A fresh calendar keeps the current time of day, since set only changes the year,
                // month and day.
                GregorianCalendar calendar = new GregorianCalendar();
                calendar.set(year, monthOfYear-1, dayOfMonth);
                birthdate = calendar.getTime();
            }
        }, year, month, dayOfMonth);

        picker.show();
    }
}
