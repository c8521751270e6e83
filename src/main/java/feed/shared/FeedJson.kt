package feed.shared

import kotlinx.serialization.json.Json

/** The wire format of every feed message and DTO; keys this side does not know are skipped. */
val feedJson: Json = Json { ignoreUnknownKeys = true }
