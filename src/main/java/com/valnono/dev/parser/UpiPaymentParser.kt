/*
 * Turns the title and text of a payment-app or SMS notification into a PaymentNotification, but
 * only when the wording reads as an incoming payment. parse joins the notification parts, sorts
 * them by keyword, then calls extractAmount, extractUtr, extractSender and extractOrderId. Each of
 * these tries its pattern list in order and returns the first capture that passes a length or
 * value check. A missing amount drops the notification, a missing UTR becomes a timestamp-based
 * value and a missing sender becomes "Customer". The object keeps no mutable state between calls,
 * only compiled patterns and a package-name map.
 */
package com.valnono.dev.parser

import com.valnono.dev.model.PaymentNotification
import java.util.UUID
import java.util.regex.Pattern

object UpiPaymentParser {
    // Generic regex to extract amount from strings like "Rs. 500", "500.00 INR", "₹ 500"
    private val AMOUNT_PATTERNS = listOf(
        Pattern.compile("(?:₹|Rs\\.?|INR)\\s*([\\d,]+(?:\\.\\d{1,2})?)", Pattern.CASE_INSENSITIVE),
        Pattern.compile("([\\d,]+(?:\\.\\d{1,2})?)\\s*(?:₹|Rs\\.?|INR)", Pattern.CASE_INSENSITIVE),
        Pattern.compile("(?:received|credited|deposited|paid you|payment of)\\s*(?:of)?\\s*(?:₹|Rs\\.?|INR)?\\s*([\\d,]+(?:\\.\\d{1,2})?)", Pattern.CASE_INSENSITIVE)
    )

    // Generic patterns for UTR / Transaction / Reference ID
    private val UTR_PATTERNS = listOf(
        Pattern.compile("(?:UPI\\s*(?:transaction|txn|ref)?\\s*(?:id|no|num|number)?|UTR|Txn(?:\\s*ID)?|Ref(?:\\s*(?:No|ID))?|RRN)[\\s:/:#-]*([0-9]{12})", Pattern.CASE_INSENSITIVE),
        Pattern.compile("UPI/([0-9]{12})/", Pattern.CASE_INSENSITIVE),
        Pattern.compile("(?:UPI\\s*(?:transaction|txn|ref)?\\s*(?:id|no|num|number)?|UTR|Txn(?:\\s*ID)?|Ref(?:\\s*(?:No|ID))?|RRN)[\\s:/:#-]*([A-Za-z0-9]*\\d[A-Za-z0-9]{7,23})", Pattern.CASE_INSENSITIVE),
        Pattern.compile("\\b([0-9]{12})\\b")
    )

    // Generic sender / payer name / VPA identifier
    // E.g. "from <name>", "by <vpa> (UPI)", "paid by <name>"; a terminator word must stand alone and a
    // dot must end the sentence, so names such as "Ramon" and addresses such as "a.b@upi" stay whole
    private val SENDER_PATTERNS = listOf(
        Pattern.compile("from\\s+([A-Za-z0-9\\s.@]+?)(?:\\s*(?:\\(UPI|\\b(?:UTR|via|on|Ref|through)\\b|\\.(?!\\S)|\\,|$))", Pattern.CASE_INSENSITIVE),
        Pattern.compile("by\\s+([A-Za-z0-9\\s.@]+?)(?:\\s*(?:\\(UPI|\\b(?:UTR|via|on|Ref)\\b|\\.(?!\\S)|\\,|$))", Pattern.CASE_INSENSITIVE),
        Pattern.compile("paid by\\s+([A-Za-z0-9\\s.@]+?)(?:\\s*(?:\\(UPI|\\b(?:UTR|via)\\b|\\.(?!\\S)|\\,|$))", Pattern.CASE_INSENSITIVE)
    )

    // Incoming wording that would otherwise hit the outgoing "paid rs" keyword; matched on lowercased text
    private val PAID_TO_YOU_PATTERN = Pattern.compile("paid (?:rs|₹|inr)[^a-z]*to you\\b")

    // Known UPI and banking app packages mapped to friendly names
    val KNOWN_UPI_PACKAGES = mapOf(
        "com.phonepe.app.business" to "PhonePe Business",
        "com.phonepe.app" to "PhonePe Personal",
        "com.paytm.business" to "Paytm for Business",
        "net.one97.paytm" to "Paytm Personal",
        "com.google.android.apps.nbu.paisa.merchant" to "Google Pay Business",
        "com.google.android.apps.nbu.paisa.user" to "Google Pay Personal",
        "com.bharatpe.app" to "BharatPe Merchant",
        "in.org.npci.upiapp" to "BHIM UPI",
        // SMS apps that relay bank alerts
        "com.google.android.apps.messaging" to "Bank SMS",
        "com.samsung.android.messaging" to "Samsung SMS",
        "com.android.mms" to "Device SMS"
    )

    /**
     * Parses notification text to extract a UPI Payment if one occurred.
     */
    fun parse(packageName: String, title: String, text: String, bigText: String? = null): PaymentNotification? {
        // bigText is added only when it is non-blank and differs from text, so an expanded
        // notification that repeats its short text is not scanned twice.
        val combinedText = buildString {
            append(title)
            append(" ")
            append(text)
            if (!bigText.isNullOrBlank() && bigText != text) {
                append(" ")
                append(bigText)
            }
        }.trim()

        // A notification whose title and text are both blank, with no usable bigText, yields null
        // before any keyword or pattern work.
        if (combinedText.isBlank()) return null

        // Keyword checks run on this lowercased copy, but extraction runs on combinedText with
        // case-insensitive patterns, so the returned sender and UTR keep their original casing.
        val lowerText = combinedText.lowercase()

        // Check for UPI keywords; a payer who "paid Rs. 500 to you" is incoming, not outgoing
        val paidToYou = PAID_TO_YOU_PATTERN.matcher(lowerText).find()
        // Because && binds tighter than ||, paidToYou cancels only the "paid rs" term; "Ravi paid
        // Rs. 500 to you" sets paidToYou, so that term is false and isSent stays false unless
        // another outgoing keyword appears.
        val isSent = lowerText.contains("debited") || 
                     lowerText.contains("you paid") || 
                     lowerText.contains("you sent") || 
                     lowerText.contains("sent rs") ||
                     lowerText.contains("paid rs") && !paidToYou ||
                     lowerText.contains("debit alert") ||
                     lowerText.contains("payment sent")

        // The "success" test needs both words, again through && precedence, while paidToYou alone
        // counts as received. Since the check below rejects on isSent first, text holding both
        // "credited" and "debited" is dropped.
        val isReceived = paidToYou ||
                         lowerText.contains("received") || 
                         lowerText.contains("credited") || 
                         lowerText.contains("has a credit") ||
                         lowerText.contains("credit alert") ||
                         lowerText.contains("paid you") || 
                         lowerText.contains("payment of") || 
                         lowerText.contains("payment received") ||
                         lowerText.contains("deposited") ||
                         lowerText.contains("upi ref") ||
                         lowerText.contains("utr") ||
                         lowerText.contains("success") && lowerText.contains("upi")

        // Skip outgoing payments and anything without an incoming-payment keyword
        if (isSent || !isReceived) return null

        // Parse Amount
        val amount = extractAmount(combinedText) ?: return null

        // Parse UTR / Reference
        val utr = extractUtr(combinedText) ?: "UPI${System.currentTimeMillis()}"

        // Parse Sender Name
        val senderName = extractSender(combinedText) ?: "Customer"
        // orderId stays null when no order, bill or note label is found.
        val orderId = extractOrderId(combinedText)

        // For an unlisted package, the last dotted segment is capitalised, e.g.
        // "com.example.mybank" gives "Mybank"; a name without dots is used whole.
        val appName = KNOWN_UPI_PACKAGES[packageName] ?: capitalizeFirst(packageName.substringAfterLast('.'))

        // The id is a fresh random UUID and the timestamp is the time of parsing, so parsing the
        // same notification twice gives two distinct records.
        return PaymentNotification(
            id = UUID.randomUUID().toString(),
            amount = amount,
            utr = utr,
            sender = senderName.trim(),
            appName = appName,
            packageName = packageName,
            rawTitle = title,
            rawText = combinedText,
            orderId = orderId,
            timestamp = System.currentTimeMillis()
        )
    }

    /**
     * Labels beginning with order or bill are tried before note. The regex already limits the
     * capture to 3–24 characters, so "Order ID: AB-123" returns "AB-123".
     */
    fun extractOrderId(text: String): String? {
        for (pattern in ORDER_PATTERNS) {
            val matcher = pattern.matcher(text)
            if (matcher.find()) {
                val value = matcher.group(1)?.trim()
                if (!value.isNullOrBlank() && value.length in 3..24) {
                    return value
                }
            }
        }
        return null
    }

    /**
     * Patterns are tried in this order: currency before the number, currency after it, then a verb
     * such as "credited" before it. Each pattern looks only at its first match, and a zero or
     * unparsable value moves on to the next pattern.
     */
    fun extractAmount(text: String): Double? {
        for (pattern in AMOUNT_PATTERNS) {
            val matcher = pattern.matcher(text)
            if (matcher.find()) {
                // Commas are stripped before conversion, so "Rs. 1,250.50" becomes 1250.5; a
                // capture of only commas becomes empty and parses to null.
                val amtStr = matcher.group(1)?.replace(",", "")?.trim()
                val parsed = amtStr?.toDoubleOrNull()
                if (parsed != null && parsed > 0) {
                    return parsed
                }
            }
        }
        return null
    }

    /**
     * The patterns go from most to least specific: a labelled 12-digit number, the "UPI/<12
     * digits>/" form, a labelled 8–24 character alphanumeric containing a digit, and finally any
     * standalone 12-digit number. The length check keeps results within 8–24 characters.
     */
    fun extractUtr(text: String): String? {
        for (pattern in UTR_PATTERNS) {
            val matcher = pattern.matcher(text)
            if (matcher.find()) {
                val value = matcher.group(1)?.trim()
                if (!value.isNullOrBlank() && value.length in 8..24) {
                    return value
                }
            }
        }
        return null
    }

    /**
     * "Received Rs. 500 from Ramon via UPI" returns "Ramon", because the lazy capture stops at the
     * standalone word "via". Captures outside 2–40 characters fall through to the next pattern.
     */
    fun extractSender(text: String): String? {
        for (pattern in SENDER_PATTERNS) {
            val matcher = pattern.matcher(text)
            if (matcher.find()) {
                val value = matcher.group(1)?.trim()
                if (!value.isNullOrBlank() && value.length in 2..40) {
                    return value
                }
            }
        }
        return null
    }

    /**
     * This is declared after the functions, but it is still initialised with the object before any
     * call can reach extractOrderId.
     */
    private val ORDER_PATTERNS = listOf(
        Pattern.compile("\\b(?:order(?:\\s*id)?|order#|bill)\\s*[:#-]?\\s*([A-Za-z0-9_-]{3,24})", Pattern.CASE_INSENSITIVE),
        Pattern.compile("\\bnote\\s*[:#-]?\\s*([A-Za-z0-9_-]{3,24})", Pattern.CASE_INSENSITIVE)
    )

    /**
     * An empty segment, as when a package name ends in a dot, is returned unchanged.
     */
    private fun capitalizeFirst(str: String): String {
        return if (str.isNotEmpty()) {
            str[0].uppercaseChar() + str.substring(1)
        } else {
            str
        }
    }
}
