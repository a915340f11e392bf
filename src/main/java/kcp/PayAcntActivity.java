package kcp;

/**
 * Account-transfer payment. It runs the same web payment flow as PayCardActivity under its own
 * name.
 */
public class PayAcntActivity extends PayCardActivity {
}
