/*
 * Unit tests for UpiPaymentParser. The extract functions are each checked on single notification
 * texts, one field at a time. parse is then checked end to end from package name, title and text,
 * and must yield either a payment with app name, sender, amount and UTR, or null.
 */
package com.valnono.dev

import com.valnono.dev.parser.UpiPaymentParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class UpiPaymentParserTest {

    @Test fun amountsInEveryNotation() {
        // Each text is paired with its expected amount. Passing the text as the message names the
        // failing input, the delta of 0.0 demands an exact match, and !! turns a null result into
        // an exception.
        mapOf(
            "Rs. 500 received" to 500.0,
            "₹250.50 credited" to 250.5,
            "INR 1,200 received" to 1200.0,
            "Received 750 INR today" to 750.0,
            "You got 99 ₹" to 99.0
        ).forEach { (text, amount) -> assertEquals(text, amount, UpiPaymentParser.extractAmount(text)!!, 0.0) }
    }

    @Test fun utrAfterLabelsOrBare() {
        assertEquals("428987654321", UpiPaymentParser.extractUtr("Rs. 500 received (UPI Ref: 428987654321)"))
        assertEquals("428900112233", UpiPaymentParser.extractUtr("Received Rs 250.00 via Paytm UPI. UTR: 428900112233"))
        // There is no label here, so the 12-digit run must be picked while the date 12-05 is
        // passed over.
        assertEquals("123456789012", UpiPaymentParser.extractUtr("Credited Rs 10 on 12-05 id 123456789012"))
    }

    @Test fun senderAndOrderId() {
        assertEquals("Rahul Sharma", UpiPaymentParser.extractSender("Rs. 500 received from Rahul Sharma (UPI Ref: 1)"))
        assertEquals("priya@okaxis", UpiPaymentParser.extractSender("Payment of Rs 20 paid by priya@okaxis."))
        assertEquals("Ramon Viadero", UpiPaymentParser.extractSender("Rs. 50 received from Ramon Viadero on PhonePe"))
        // The expected sender keeps its inner dot but drops the period that ends the sentence.
        assertEquals("rahul.sharma@okaxis", UpiPaymentParser.extractSender("Rs. 50 received from rahul.sharma@okaxis. UTR 1"))
        assertEquals("ORD7731", UpiPaymentParser.extractOrderId("Rs. 20 received. Order ID: ORD7731"))
    }

    @Test fun parseNamesTheAppFromItsPackage() {
        val known = UpiPaymentParser.parse("com.paytm.business", "Payment Received", "Received Rs 250.00 via Paytm UPI from Priya Roy. UTR: 428900112233")!!
        assertEquals("Paytm for Business", known.appName)
        assertEquals("Priya Roy", known.sender)
        assertEquals(250.0, known.amount, 0.0)
        assertEquals("428900112233", known.utr)
        // A package with no brand name expected elsewhere in this test still yields an app name,
        // here Wallet.
        assertEquals("Wallet", UpiPaymentParser.parse("com.example.wallet", "Alert", "Rs. 40 credited to your account")!!.appName)
    }

    @Test fun payerWhoPaidYouIsIncoming() {
        val payment = UpiPaymentParser.parse("com.phonepe.app", "Payment", "Rahul Sharma paid Rs. 500 to you. UPI Ref 428987654321")!!
        assertEquals(500.0, payment.amount, 0.0)
        // The amount and UPI Ref are the same as above, but here the user paid out, so null is
        // expected.
        assertNull(UpiPaymentParser.parse("com.phonepe.app", "Payment", "Paid Rs. 500 to your landlord. UPI Ref 428987654321"))
    }

    @Test fun nullForOutgoingUnrelatedOrAmountlessTexts() {
        assertNull(UpiPaymentParser.parse("com.phonepe.app", "Sent", "Rs. 300 debited from your account. UTR 428911112222"))
        assertNull(UpiPaymentParser.parse("com.phonepe.app", "Offer", "Get Rs. 50 cashback on your next recharge"))
        assertNull(UpiPaymentParser.parse("com.phonepe.app", "Payment received", "Money received from Rahul"))
    }
}
