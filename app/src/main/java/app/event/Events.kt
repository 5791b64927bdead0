package app.event

import com.dalnolin.mmt.network.model.DataLongValue
import com.dalnolin.mmt.network.model.DataValue

/**
 * The EventBus messages that screens post to each other. EventMessage asks the main screen to
 * show a tab: 0 the point lounge (points are short), 1 the vote lounge, 2 the clap lounge.
 */
class EventMessage(val message: Int)

/** A post was deleted or liked, or a reply written (the server's answer). */
class BoardContentDeletedEvent(val obj: DataValue)
class BoardContentLikeEvent(val obj: DataValue)
class BoardReplyEvent(val obj: DataValue)

/** A private-board message was deleted (obj._id) or pinned. */
class DeleteCompleteEvent(val obj: DataValue)
class PinCompleteEvent

/** Starts the clap lounge's tutorial. */
class ClapTutorialEvent

/** Signup steps: SignupEvent moves between the form pages, NavigationEvent ends them. */
class SignupEvent(val type: Int)
class NavigationEvent(val type: Int)

/** A push message arrived (inquiry answers) or asked to close what it had opened. */
class PushReceivedEvent
class PushDismissEvent

/** A private-board leader's like total changed (obj.seq, obj.value). */
class LeaderLikeEvent(val obj: DataLongValue)
