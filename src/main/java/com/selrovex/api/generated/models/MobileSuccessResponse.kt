package com.selrovex.api.generated.models

import kotlinx.serialization.Serializable

/**
 * Only a return type of AuthApi here; its fields are not read.
 */
@Serializable
class MobileSuccessResponse
