package routepoints

import com.priravik.priravik.struct.status.AllowedChangesResponse

/** What may be changed on the edited trip's route (null: everything). */
class RoutePointsState(val allowedChanges: AllowedChangesResponse?)
