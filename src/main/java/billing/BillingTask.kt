/*
 * Runs one step of a billing-client workflow chosen by taskType, casting the three untyped
 * arguments to whatever that step needs. Steps 0, 2, 4 and 6 issue a purchase-history or
 * sku-details query when the BillingClient is ready, and otherwise hand a RetryRunnable to an
 * executor. The other steps handle query results. They filter purchases or history into a sku map,
 * request sku details for the remaining skus by scheduling another BillingTask or QueryRunnable,
 * or turn sku details into ProductDetails and pass them on. Every result-handling branch ends by
 * releasing its context from the holder that tracks pending queries, whatever the response code.
 */
package billing

import billingcore.BaseTask
import billingcore.BillingPeriod
import billingcore.ProductDetails
import billingcore.ProductType
import billingcore.PurchaseInfo
import callback.ViewCallback
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.yandex.metrica.impl.observer.b3_2
import com.yandex.metrica.impl.observer.i_2
import com.yandex.metrica.impl.observer.j_2
import connection.ConnectionHolder
import functions.SuccessCallback
import history.HistoryQueryContext
import holders.FileDescriptorHolder
import purchase.PurchaseContext

/**
 * Multi-purpose billing step; [taskType] selects which step [runSafely] performs.
 */
class BillingTask : BaseTask {

    /** Selects the step to run. */
    val taskType: Int

    /** First step-specific argument. */
    val primary: Any?

    /** Second step-specific argument. */
    val secondary: Any?

    /** Third step-specific argument. */
    val tertiary: Any?

    constructor(taskType: Int, primary: Any?, secondary: Any?, tertiary: Any?, unused: Boolean) {
        // This overload keeps the arguments in the order taskType, primary, secondary, tertiary;
        // the other two constructors take taskType last and put their leading argument into a
        // different slot.
        this.taskType = taskType
        this.primary = primary
        this.secondary = secondary
        this.tertiary = tertiary
    }

    // ─── TYPE 0 ──────────────────────────────────────────────────────────────────
    /**
     * Queries purchase history once the client is ready, otherwise schedules a retry.
     */
    private fun retryPurchaseHistoryQuery() {
        // Type 0 layout: tertiary carries the client and executor, primary the history type string
        // and secondary the listener that receives the result.
        val holder = tertiary as HistoryQueryHolder
        if (holder.billingClient.isReady()) {
            holder.billingClient.queryPurchaseHistoryAsync(primary as String, secondary as SkuQueryHandler)
        } else {
            // RetryRunnable gets this same task object together with a step value; the three
            // arguments are neither copied nor changed here.
            holder.executor.execute(RetryRunnable(this, 0))
        }
    }

    // ─── TYPE 2 ──────────────────────────────────────────────────────────────────
    /**
     * Queries sku details once the client is ready, otherwise schedules a retry.
     */
    private fun retrySkuDetailsQuery() {
        // Filled by branch 1 through the SkuQueryHandler constructor: secondary is the handler,
        // primary the SkuDetailsParams and tertiary the response handler passed as the listener.
        val query = secondary as SkuQueryHandler
        if (query.billingClient.isReady()) {
            query.billingClient.querySkuDetailsAsync(primary as SkuDetailsParams, tertiary as SkuDetailsResponseHandler)
        } else {
            query.workExecutor.execute(RetryRunnable(this, 1))
        }
    }

    // ─── TYPE 4 ──────────────────────────────────────────────────────────────────
    /**
     * Queries purchase history via the held client once it is ready, otherwise schedules a retry.
     */
    private fun retryPurchaseHistoryFromClient() {
        // Type 4 reads the client from holder.first and the retry executor's source from
        // holder.second; primary is the sku type string and secondary the PurchaseContext that
        // receives the history.
        val holder = tertiary as FileDescriptorHolder
        if ((holder.first as BillingClient).isReady()) {
            (holder.first as BillingClient).queryPurchaseHistoryAsync(primary as String, secondary as PurchaseContext)
        } else {
            (holder.second as j_2).a().execute(RetryRunnable(this, 3))
        }
    }

    // ─── TYPE 6 ──────────────────────────────────────────────────────────────────
    /**
     * Queries sku details via the context's client once it is ready, otherwise schedules a retry.
     */
    private fun retrySkuDetailsFromClient() {
        // Filled by branch 5: primary is its PurchaseContext, secondary the SkuDetailsParams and
        // tertiary the HistoryQueryContext listener; the retry executor comes from
        // requestInfo.third.
        val requestInfo = primary as PurchaseContext
        val childClient = requestInfo.first as BillingClient
        if (childClient.isReady()) {
            childClient.querySkuDetailsAsync(
                secondary as SkuDetailsParams,
                tertiary as HistoryQueryContext,
            )
        } else {
            (requestInfo.third as j_2).a().execute(RetryRunnable(this, 4))
        }
    }

    // ─── run ─────────────────────────────────────────────────────────────────────
    /**
     * Main dispatch by [taskType].
     */
    @Suppress("UNCHECKED_CAST")
    override fun runSafely() {
        // Any value outside 0 to 7 falls to the default branch, which handles a sku-details result
        // carried with a HistoryQueryContext.
        when (taskType) {
            0 -> {
                retryPurchaseHistoryQuery()
            }
            1 -> {
                // Purchases received: keep the ones to update, then fetch their sku details
                val responseCode = (primary as BillingResult).responseCode
                // The handler's holder is released at the end of this branch even when the code is
                // not OK or the list is null, and nothing further is scheduled in those cases.
                val skuHandler = secondary as SkuQueryHandler
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    val purchases = tertiary as List<Purchase>?
                    if (purchases != null) {
                        // buildPurchaseMap turns the purchases into a sku-keyed map; its result
                        // and billingInfo go to the utils provider, and the keys of the returned
                        // allInfo become the sku list requested below.
                        val purchaseMap = skuHandler.buildPurchaseMap(purchases)
                        val utilsProvider = skuHandler.utilsProvider
                        val allInfo = utilsProvider.f().a(
                            skuHandler.billingInfo,
                            purchaseMap,
                            utilsProvider.e(),
                        )
                        // With no skus left to look up, handleNoNewSkus receives both maps and no
                        // sku-details request is made.
                        if (allInfo.isEmpty()) {
                            skuHandler.handleNoNewSkus(purchaseMap, allInfo)
                        } else {
                            val callback = ProductDetailsCallback(skuHandler, purchaseMap, allInfo)
                            val params = SkuDetailsParams.newBuilder()
                                .setType(skuHandler.productType)
                                .setSkusList(ArrayList(allInfo.keys))
                                .build()
                            // The response handler shares skuHandler's type, executor, client,
                            // utils provider and holder, and adds the callback and allInfo. It is
                            // put into pendingSkuQueries before being scheduled, so it is already
                            // tracked when skuHandler is released below.
                            val T2 = SkuDetailsResponseHandler(
                                skuHandler.productType,
                                skuHandler.workExecutor,
                                skuHandler.billingClient,
                                skuHandler.utilsProvider,
                                callback,
                                allInfo,
                                skuHandler.holder,
                            )
                            (skuHandler.holder.pendingSkuQueries as HashSet<Any?>).add(T2)
                            // Overload resolution picks the SkuQueryHandler constructor because
                            // skuHandler has that more specific type. The result is a type 2 task
                            // with params in primary and the response handler in tertiary, run on
                            // callbackExecutor rather than on this thread.
                            skuHandler.callbackExecutor.execute(
                                BillingTask(skuHandler, params, T2, 2),
                            )
                        }
                    }
                }
                skuHandler.holder.release(skuHandler)
            }
            2 -> {
                retrySkuDetailsQuery()
            }
            3 -> {
                // Sku details received: build the product list, save it and notify the callback
                val responseCode = (primary as BillingResult).responseCode
                // Here tertiary is the response handler and secondary the returned list; a non-OK
                // code or a null or empty list skips straight to the release.
                val requestInfo = tertiary as SkuDetailsResponseHandler
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    val skuDetailsList = secondary as List<SkuDetails>?
                    if (skuDetailsList != null && skuDetailsList.isNotEmpty()) {
                        val purchaseLookup = requestInfo.buildPurchaseMap()
                        val products = ArrayList<ProductDetails>()
                        for (skuDetails in skuDetailsList) {
                            val skuToken = skuDetails.sku
                            // Only skus present in skuMap produce a ProductDetails; the purchase
                            // from purchaseLookup is optional and fills only the signature,
                            // auto-renew flag and JSON when present.
                            val purchaseInfo = requestInfo.skuMap[skuToken] as PurchaseInfo?
                            val purchase = purchaseLookup[skuDetails.sku] as Purchase?
                            if (purchaseInfo != null) {
                                val productType = com.yandex.metrica.impl.ob.b_2.d(skuDetails.type)
                                val sku = skuDetails.sku
                                // Prices stay in micros as the client returns them, e.g. 990000
                                // for 0.99 of the currency.
                                val priceAmountMicros = skuDetails.priceAmountMicros
                                val priceCurrencyCode = skuDetails.priceCurrencyCode
                                // A free trial takes the place of the introductory price
                                val introductoryPriceAmountMicros =
                                    if (skuDetails.freeTrialPeriod.isEmpty()) skuDetails.introductoryPriceAmountMicros
                                    else 0L
                                // Example: a non-empty freeTrialPeriod gives an introductory price
                                // of 0, a period parsed from the trial period and 1 cycle. An
                                // empty one keeps the sku's own introductory price, period and
                                // cycle count.
                                val introductoryPricePeriod =
                                    if (skuDetails.freeTrialPeriod.isEmpty()) BillingPeriod.parse(skuDetails.introductoryPricePeriod)
                                    else BillingPeriod.parse(skuDetails.freeTrialPeriod)
                                // Older library versions return the cycles as a String; fall back to reflection
                                val introductoryPriceCycles =
                                    if (skuDetails.freeTrialPeriod.isEmpty()) {
                                        try {
                                            skuDetails.introductoryPriceCycles
                                        } catch (error: Throwable) {
                                            // If the typed getter throws, the method is looked up
                                            // by name and its result parsed. A String "3" yields
                                            // 3, while a failed lookup, a non-String result or
                                            // unparsable text all yield 0.
                                            try {
                                                skuDetails.javaClass
                                                    .getMethod("getIntroductoryPriceCycles")
                                                    .invoke(skuDetails) as? String
                                            } catch (reflectionError: Throwable) {
                                                null
                                            }?.toIntOrNull() ?: 0
                                        }
                                    } else {
                                        1
                                    }
                                val subscriptionPeriod = BillingPeriod.parse(skuDetails.subscriptionPeriod)
                                // Without a matching purchase the defaults are an empty signature,
                                // auto-renew off and the JSON text "{}".
                                val signature = if (purchase != null) purchase.signature else ""
                                val autoRenewing = if (purchase != null) purchase.isAutoRenewing else false
                                val originalJson = if (purchase != null) purchase.originalJson else "{}"
                                // Purchase time and token always come from the purchaseInfo entry,
                                // never from the optional purchase.
                                val purchaseTime = purchaseInfo.purchaseTime
                                val purchaseToken = purchaseInfo.purchaseToken
                                products.add(
                                    ProductDetails(
                                        productType,
                                        sku,
                                        1,
                                        priceAmountMicros,
                                        priceCurrencyCode,
                                        introductoryPriceAmountMicros,
                                        introductoryPricePeriod,
                                        introductoryPriceCycles,
                                        subscriptionPeriod,
                                        signature,
                                        purchaseToken,
                                        purchaseTime,
                                        autoRenewing,
                                        originalJson,
                                    ),
                                )
                            }
                        }
                        (requestInfo.utilsProvider.d() as b3_2).a(products)
                        // Runs only after the product list has been handed over and only when the
                        // client returned a non-empty list; it still runs if no sku matched skuMap
                        // and products is empty.
                        requestInfo.callback.call()
                    }
                }
                // Released on every path, after any products were handed over.
                requestInfo.holder.release(requestInfo)
            }
            4 -> {
                retryPurchaseHistoryFromClient()
            }
            5 -> {
                // Purchase history received: keep the entries to update, then fetch their sku details
                val responseCode = (secondary as BillingResult).responseCode
                val requestInfo = primary as PurchaseContext
                val connectionHolder = requestInfo.fifth as ConnectionHolder
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    val purchases = tertiary as List<PurchaseHistoryRecord>?
                    if (purchases != null) {
                        // Every sku of every record gets an entry; a sku seen in a later record
                        // overwrites the earlier value while keeping its first-insertion position.
                        val purchaseMap = LinkedHashMap<String, PurchaseInfo>()
                        val type = requestInfo.fourth as String
                        for (record in purchases) {
                            for (sku in record.skus) {
                                // fourth holds the sku type string: "subs" and "inapp" map to
                                // their ProductType and anything else to UNKNOWN.
                                purchaseMap[sku] = PurchaseInfo(
                                    when (type) {
                                        "subs" -> ProductType.SUBS
                                        "inapp" -> ProductType.INAPP
                                        else -> ProductType.UNKNOWN
                                    },
                                    sku,
                                    record.purchaseToken,
                                    record.purchaseTime,
                                    0L,
                                )
                            }
                        }
                        val utilsProvider = requestInfo.third as j_2
                        val allInfo = utilsProvider.f().a(
                            requestInfo.second as i_2,
                            purchaseMap,
                            utilsProvider.e(),
                        )
                        // With nothing to look up, the maps and the sku type are passed along and
                        // no sku-details request follows.
                        if (allInfo.isEmpty()) {
                            com.yandex.metrica.impl.ob.g_2.a(
                                com.yandex.metrica.impl.ob.g_2.a,
                                purchaseMap,
                                allInfo,
                                requestInfo.fourth as String,
                                utilsProvider.e(),
                                null,
                                16,
                            )
                        } else {
                            val skuList = allInfo.keys.toList()
                            val callback = ViewCallback(requestInfo, purchaseMap, allInfo, 1)
                            val params = SkuDetailsParams.newBuilder()
                                .setType(type)
                                .setSkusList(skuList)
                                .build()
                            // Context for the sku details stage
                            val nextContext = HistoryQueryContext()
                            // nextContext carries the sku type, client, utils provider, callback,
                            // full history list and connection holder into the sku-details stage.
                            nextContext.productType = requestInfo.fourth as String
                            nextContext.billingClient = requestInfo.first as BillingClient
                            nextContext.utilsProvider = requestInfo.third as j_2
                            nextContext.callback = callback
                            nextContext.purchaseHistory = purchases
                            nextContext.connectionHolder = requestInfo.fifth as ConnectionHolder
                            (connectionHolder.pendingHistoryQueries as LinkedHashSet<Any?>).add(nextContext)
                            // Scheduled as a type 6 task with requestInfo in primary, params in
                            // secondary and nextContext in tertiary, matching what
                            // retrySkuDetailsFromClient reads. nextContext was added to
                            // pendingHistoryQueries just before this.
                            utilsProvider.c().execute(
                                BillingTask(6, requestInfo, params, nextContext, false),
                            )
                        }
                    }
                }
                // Released on every path, including a non-OK code or a null history list.
                connectionHolder.release(requestInfo)
            }
            6 -> {
                retrySkuDetailsFromClient()
            }
            7 -> {
                // Active purchases received: merge them with history and sku details into products
                val holder = primary as PurchaseContext
                // Code 0 is BillingResponseCode.OK; any other code skips the merge and only
                // releases the holder.
                if ((secondary as BillingResult).responseCode == 0) {
                    val activePurchases = tertiary as List<Purchase>
                    // Build sku → Purchase map from active purchases.
                    val purchaseByPurchaseSku = LinkedHashMap<String, Purchase>()
                    // When several purchases list the same sku the last one wins; the same holds
                    // for history records below.
                    for (purchase in activePurchases) {
                        for (sku in purchase.skus) {
                            purchaseByPurchaseSku[sku] = purchase
                        }
                    }
                    // Build sku → PurchaseHistoryRecord map from history.
                    val historyHistorySku = LinkedHashMap<String, PurchaseHistoryRecord>()
                    for (record in holder.second as List<PurchaseHistoryRecord>) {
                        for (sku in record.skus) {
                            historyHistorySku[sku] = record
                        }
                    }
                    val products = ArrayList<ProductDetails>()
                    // Products are built only for sku details that have a history record. The
                    // active purchase may be null when none matches, and a null entry from the
                    // builder is dropped.
                    for (skuDetails in holder.fourth as List<SkuDetails>) {
                        val historyInfo = historyHistorySku[skuDetails.sku]
                        val productEntry: ProductDetails? =
                            if (historyInfo != null) {
                                com.yandex.metrica.impl.ob.e_2.a.a(
                                    historyInfo,
                                    skuDetails,
                                    purchaseByPurchaseSku[skuDetails.sku],
                                )
                            } else {
                                null
                            }
                        if (productEntry != null) {
                            products.add(productEntry)
                        }
                    }
                    ((holder.first as j_2).d() as b3_2).a(products)
                    (holder.third as SuccessCallback).invoke()
                }
                (holder.fifth as ConnectionHolder).release(holder)
            }
            else -> {
                // Sku details received: query active purchases next
                val historyQueryContext = primary as HistoryQueryContext
                // Default branch: primary is a HistoryQueryContext, secondary the BillingResult
                // and tertiary the sku details list. A non-empty list is combined with the
                // context's type, utils provider, callback, history and connection holder into a
                // new PurchaseContext.
                val billingResponse = (secondary as BillingResult).responseCode
                val connectionHolder = historyQueryContext.connectionHolder as ConnectionHolder
                if (billingResponse == BillingClient.BillingResponseCode.OK) {
                    val skuDetailsList = tertiary as List<*>?
                    if (skuDetailsList != null && !skuDetailsList.isEmpty()) {
                        // The new context is added to pendingHistoryQueries before QueryRunnable
                        // is scheduled and before the current context is released below.
                        val nextContext = PurchaseContext(
                            historyQueryContext.productType as String,
                            historyQueryContext.utilsProvider as j_2,
                            historyQueryContext.callback as SuccessCallback,
                            historyQueryContext.purchaseHistory as List<*>,
                            skuDetailsList,
                            historyQueryContext.connectionHolder as ConnectionHolder,
                        )
                        (connectionHolder.pendingHistoryQueries as LinkedHashSet<Any?>).add(nextContext)
                        (historyQueryContext.utilsProvider as j_2).c().execute(
                            QueryRunnable(2, historyQueryContext, nextContext),
                        )
                    }
                }
                // Released on every path, so a non-OK code or an empty list ends the chain here.
                connectionHolder.release(historyQueryContext)
            }
        }
    }

    /**
     * Overload used by branch 1: the SkuQueryHandler goes to secondary, primary and tertiary keep
     * their names, and taskType comes last.
     */
    constructor(query: SkuQueryHandler, primary: Any?, tertiary: Any?, taskType: Int) {
        this.taskType = taskType
        this.secondary = query
        this.primary = primary
        this.tertiary = tertiary
    }

    /**
     * Takes tertiary first, then primary and secondary, with taskType last; calls whose first
     * argument is a SkuQueryHandler resolve to the overload above instead.
     */
    constructor(tertiary: Any?, primary: Any?, secondary: Any?, taskType: Int) {
        this.taskType = taskType
        this.tertiary = tertiary
        this.primary = primary
        this.secondary = secondary
    }
}
