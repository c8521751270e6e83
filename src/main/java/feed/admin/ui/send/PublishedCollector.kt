/*
 * Flow collector that forwards each emitted Long to onPublished as it arrives.
 */
package feed.admin.ui.send

import kotlinx.coroutines.flow.FlowCollector

private class PublishedCollector(private val onPublished: (Long) -> Unit) : FlowCollector<Long> { override suspend fun emit(value: Long) { onPublished(value) } }
